/*
 * Wraps a single Asciidoctor instance that reads and converts guide files, and defines the
 * attribute keys that the menu and DTO factories read from document headers. getAsciiDoctorOptions
 * builds the same option map for both paths. That map sets the html5 backend, stylesheet, icon and
 * section settings, plus per-guide-type image and annotation-icon paths. As a result,
 * getDocumentStructure, getDocumentHeader and getConvertedAsciiContent resolve attributes the same
 * way. getDocumentHeaderURL joins the chapter, section-or-section-URL and url-key header
 * attributes into the page path the factories use as links.
 */
package com.dalnovan.documentation.service;

import com.dalnovan.documentation.domain.BroadleafGuide;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

import org.asciidoctor.Asciidoctor;
import org.asciidoctor.Attributes;
import org.asciidoctor.AttributesBuilder;
import org.asciidoctor.OptionsBuilder;
import org.asciidoctor.ast.DocumentHeader;
import org.asciidoctor.ast.StructuredDocument;
import org.springframework.stereotype.Service;

@Service("blAsciiDocService")
public class BroadleafAsciiDocService implements Serializable {

    /**
     * Passed to Asciidoctor with a true value so that section titles are rendered as links.
     */
    protected static final String DEFAULT_SECTION_LINK_KEY = "sectlinks";

    protected static final boolean DEFAULT_SECTION_LINK_VALUE = true;

    protected static final String DEFAULT_ICONS_VALUE = "font";

    /**
     * Set for each conversion to "/images/<guideType>/".
     */
    protected static final String DEFAULT_MODULE_IMAGE_LOCATION_KEY = "module-images";

    protected static final String DEFAULT_MODULE_ANNOTATION_ICON_LOCATION_KEY = "annotated-icons";

    /**
     * Header attribute supplying the last segment of a page URL.
     */
    protected static final String DEFAULT_DOCUMENT_URL_KEY = "url-key";

    protected static final String DEFAULT_DOCUMENT_CHAPTER_KEY = "chapter";

    /**
     * Serves as both the section title in menus and the default middle URL segment.
     */
    protected static final String DEFAULT_DOCUMENT_SECTION_KEY = "chapter-section";

    /**
     * When present in a header, it replaces the section name as the middle URL segment.
     */
    protected static final String DEFAULT_DOCUMENT_SECTION_URL_KEY = "chapter-section-url";

    protected static final String DEFAULT_DOCUMENT_SUB_SECTION_KEY = "sub-section";

    protected static final String DEFAULT_DOCUMENT_MODULE_KEY = "module";

    protected static final String DEFAULT_DOCUMENT_CHAPTER_ORDER_KEY = "chapter-order";

    protected static final String DEFAULT_DOCUMENT_SECTION_ORDER_KEY = "section-order";

    protected static final String DEFAULT_DOCUMENT_SUB_SECTION_ORDER_KEY = "sub-section-order";

    protected static final String DEFAULT_DOCUMENT_GUIDE_TYPE_KEY = "guide-type";


    /**
     * Created once per service instance and shared by every read and conversion call.
     */
    protected Asciidoctor asciidoctor = Asciidoctor.Factory.create();

    public static String getDefaultModuleImageLocationKey() {
        return DEFAULT_MODULE_IMAGE_LOCATION_KEY;
    }

    public static String getDefaultModuleAnnotationIconLocationKey() {
        return DEFAULT_MODULE_ANNOTATION_ICON_LOCATION_KEY;
    }

    protected static String getDefaultDocumentUrlKey() {
        return DEFAULT_DOCUMENT_URL_KEY;
    }

    public static String getDefaultSectionLinkKey() {
        return DEFAULT_SECTION_LINK_KEY;
    }

    public static Boolean getDefaultSectionLinkValue() {
        return DEFAULT_SECTION_LINK_VALUE;
    }

    protected static String getDefaultIconsValue() {
        return DEFAULT_ICONS_VALUE;
    }

    public static String getDefaultDocumentChapterKey() {
        return DEFAULT_DOCUMENT_CHAPTER_KEY;
    }

    public static String getDefaultDocumentSectionKey() {
        return DEFAULT_DOCUMENT_SECTION_KEY;
    }

    public static String getDefaultDocumentSubSectionKey() {
        return DEFAULT_DOCUMENT_SUB_SECTION_KEY;
    }

    public static String getDefaultDocumentModuleKey() {
        return DEFAULT_DOCUMENT_MODULE_KEY;
    }

    public static String getDefaultDocumentChapterOrderKey() {
        return DEFAULT_DOCUMENT_CHAPTER_ORDER_KEY;
    }

    public static String getDefaultDocumentSectionOrderKey() {
        return DEFAULT_DOCUMENT_SECTION_ORDER_KEY;
    }

    public static String getDefaultDocumentSubSectionOrderKey() {
        return DEFAULT_DOCUMENT_SUB_SECTION_ORDER_KEY;
    }

    public static String getDefaultDocumentGuideTypeKey() {
        return DEFAULT_DOCUMENT_GUIDE_TYPE_KEY;
    }

    public static String getDefaultDocumentSectionUrlKey() {
        return DEFAULT_DOCUMENT_SECTION_URL_KEY;
    }

    /**
     * Returns {@link DocumentHeader} for the given ASCIIDoc {@link File}.
     *
     * @param docFile
     * @return {@link DocumentHeader}
     */
    public DocumentHeader getDocumentHeader(File docFile, String guideType) {
        // Null is returned when no structure is read.
        DocumentHeader documentHeader = null;
        StructuredDocument structuredDocument = getDocumentStructure(docFile, guideType);
        if (structuredDocument != null) {
            documentHeader =  structuredDocument.getHeader();
        }
        return documentHeader;
    }

    public StructuredDocument getDocumentStructure(File docFile, String guideType) {
        // Reading uses the same options as conversion, so header attributes that refer to the
        // image paths see identical values.
        return getAsciidoctor().readDocumentStructure(docFile, getAsciiDoctorOptions(guideType));
    }
    /**
     * Converts the ASCIIDoc {@link File} and returns it as a {@link String}
     *
     * @param docFile
     * @return the converted ASCIIDoc file as a string
     */
    public String getConvertedAsciiContent(File docFile, BroadleafGuide guide) {
        // The guide's type selects the image folders; the guide must not be null.
        return getAsciidoctor().convertFile(docFile, getAsciiDoctorOptions(guide.getType()));
    }

    /**
     * Sets up the necessary options for the ASCIIDoc java library to use when converting files.
     *
     * @return
     */
    public Map<String,Object> getAsciiDoctorOptions(String guideType) {
        // A fresh attribute set is built on every call, so options returned for one guide type are
        // never shared with another.
        Attributes attributes = AttributesBuilder.attributes().backend("html5").get();
        attributes.setStylesDir("/css/stylesheets");
        attributes.setShowTitle(true);
        attributes.setSectionNumbers(true);
        attributes.setIcons(getDefaultIconsValue());
        attributes.setLinkAttrs(true);
        // For guideType "admin", this sets the key to "/images/admin/annotationIcons/".
        attributes.map().put(BroadleafAsciiDocService.getDefaultModuleAnnotationIconLocationKey(),
                generateGuideAnnotationURL(guideType));
        // Stored as a Boolean true, not the string "true".
        attributes.map().put(BroadleafAsciiDocService.getDefaultSectionLinkKey(),
                BroadleafAsciiDocService.getDefaultSectionLinkValue());
        attributes.map().put(
                BroadleafAsciiDocService.getDefaultModuleImageLocationKey(),
                generateGuideImageLocation(guideType)
        );

        // With inPlace and toFile both false, convertFile returns the HTML as a String instead of
        // writing a file. headerFooter(true) makes it a full standalone HTML document.
        Map<String, Object> options = OptionsBuilder.options()
                .inPlace(false)
                .toFile(false)
                .headerFooter(true)
                .attributes(attributes)
                .asMap();

        return options;
    }

    protected String generateGuideAnnotationURL(String guideType) {
        // Builds on the image location, so both paths always share the "/images/<guideType>/"
        // root.
        return generateGuideImageLocation(guideType) + "annotationIcons/";
    }

    protected String generateGuideImageLocation(String guideType) {
        // The type is concatenated unchanged; a null type yields "/images/null/".
        return "/images/" + guideType + "/";
    }

    /**
     * Generates the url that all documentation pages will have. Will combine the header attributes to
     * create this url.
     *
     * format = "chapter/chapter-section/url-key"
     *
     * @param header
     * @return
     */
    public String getDocumentHeaderURL(DocumentHeader header) {
        // Example: chapter "Basics", chapter-section "Getting Started" and url-key "intro" give
        // "Basics/Getting Started/intro". If chapter-section-url "getting-started" is also
        // present, the result is "Basics/getting-started/intro". A missing attribute is appended
        // as the text "null" by StringBuilder.append(Object).
        StringBuilder urlBuilder = new StringBuilder();
        Map<String, Object> attributes = header.getAttributes();
        urlBuilder.append(header.getAttributes().get(getDefaultDocumentChapterKey()));
        urlBuilder.append("/");
        // This is a key-presence check, so the section URL attribute wins whenever the key exists,
        // whatever its value.
        if (attributes.containsKey(BroadleafAsciiDocService.getDefaultDocumentSectionUrlKey())) {
            urlBuilder.append(header.getAttributes().get(BroadleafAsciiDocService.getDefaultDocumentSectionUrlKey()));
        } else {
            urlBuilder.append(header.getAttributes().get(getDefaultDocumentSectionKey()));
        }
        urlBuilder.append("/");
        urlBuilder.append(header.getAttributes().get(getDefaultDocumentUrlKey()));
        return urlBuilder.toString();
    }

    /**
     * Both the structure-reading and conversion paths go through this getter rather than the
     * field, so a subclass can supply a different instance.
     */
    public Asciidoctor getAsciidoctor() {
        return asciidoctor;
    }
}
