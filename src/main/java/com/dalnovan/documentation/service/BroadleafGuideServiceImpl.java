/*
 * Answers guide lookups by scanning the configured list of guides in memory, matching type
 * case-insensitively, version by exact Double value and alias as a string, with the alias
 * "current" marking a type's default guide. Reloading a guide runs in a fixed order: the git
 * service first clones or pulls each repository and records its local directory, then the guide's
 * asciidoc files under those directories are scanned to rebuild the URL-to-file map and the
 * image-directory map, and finally the menu is rebuilt from the guide. The reload steps share no
 * state of their own; everything they build is stored back on the guide.
 */
package com.dalnovan.documentation.service;

import com.dalnovan.documentation.domain.BroadleafGitRepository;
import com.dalnovan.documentation.domain.BroadleafGuide;
import com.dalnovan.documentation.domain.BroadleafGuideMenu;
import com.dalnovan.documentation.domain.BroadleafGuideType;
import com.dalnovan.documentation.domain.BroadleafVersionSelector;
import com.dalnovan.documentation.factory.BroadleafGuideMenuFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.asciidoctor.ast.DocumentHeader;
import org.asciidoctor.ast.StructuredDocument;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.stereotype.Service;

@Service(value="blGuideService")
@ConfigurationProperties(prefix="broadleaf")
public class BroadleafGuideServiceImpl implements BroadleafGuideService {
	
	/**
	 * Starts as an empty list so lookups return empty results or null before injection; every
	 * query reads it through getGuides, so an override of that getter changes the source for all
	 * of them.
	 */
	@Resource(name="blGuides")
	protected List<BroadleafGuide> guides = new ArrayList<BroadleafGuide>();
		
	@Resource(name="blGitService")
	protected BroadleafGitHubService gitHubService;
	
	@Resource(name="blGuideMenuFactory")
	protected BroadleafGuideMenuFactory guideMenuFactory;
	
	@Resource(name="blAsciiDocService")
	protected BroadleafAsciiDocService asciiDocService;
	
	public BroadleafGuideServiceImpl(List<BroadleafGuide> guides) {
		this.guides = guides;
	}
	
	public BroadleafGuideServiceImpl(){
		
	}
	
	@Override
	public BroadleafGuide getGuideByTypeAndVersion(BroadleafGuideType type, Double version) {
		
		BroadleafGuide guide = null;
		
		for(BroadleafGuide broadleafGuide : getGuides()){			
			String typeString = type.getType();
			// The first guide in list order wins. The version must be non-null because equals is
			// called on it, and Double.equals compares exact values, so 5.1 and 5.10 are the same
			// version.
			if(broadleafGuide.getType().equalsIgnoreCase(typeString) && version.equals(broadleafGuide.getVersion()) ){
				guide = broadleafGuide;
				break;
			} 
		}
		
		return guide;
	}
	
	@Override
	public List<BroadleafGuide> getAllGuidesByVersion(Double version) {
		List<BroadleafGuide> selectedGuides = new ArrayList<BroadleafGuide>();
		
		for(BroadleafGuide broadleafGuide : getGuides()){
			// A guide whose version is null never matches, since equals on a Double is false for
			// null.
			if(version.equals(broadleafGuide.getVersion())){
				selectedGuides.add(broadleafGuide);
			}
		}
		
		return selectedGuides;
	}
	
	@Override
	public List<BroadleafGuide> getAllGuidesByType(BroadleafGuideType type) {
		List<BroadleafGuide> selectedGuides = new ArrayList<BroadleafGuide>();
		
		for(BroadleafGuide broadleafGuide : getGuides()){
			String typeString = type.getType();
			// The argument's type string is the receiver here, so a guide with a null type is
			// simply not selected.
			if(typeString.equalsIgnoreCase(broadleafGuide.getType())){
				selectedGuides.add(broadleafGuide);
			}
		}
		
		return selectedGuides;
	}

	@Override
	public BroadleafVersionSelector generateVersionSelector(BroadleafGuide guide) {
		
		BroadleafVersionSelector versionSelector = new BroadleafVersionSelector();
		
		Double currentVersion = guide.getVersion();
		
		versionSelector.setCurrentVersion(currentVersion);
		
		String rawGuideType = guide.getType();
		
		// The type is looked up by its upper-cased form, so a guide typed "dev" is resolved
		// through "DEV".
		BroadleafGuideType guideType = BroadleafGuideType.getInstance(rawGuideType.toUpperCase());
		
		List<Double> versionList = getVersionsForGuideType(guideType);
		
		for(Double otherVersion : versionList){
			// Compares by numeric value after unboxing, so the guide's version must be non-null.
			// For a guide at 5.1 with sibling versions [5.0, 5.1, 5.2], the other versions become
			// [5.0, 5.2]; a repeated sibling version would be added twice.
			if(currentVersion != otherVersion.doubleValue()){
				versionSelector.getOtherVersions().add(otherVersion);
			}
		}
		
		return versionSelector;
	}
	

	@Override
	public List<Double> getVersionsForGuideType(BroadleafGuideType type) {
		
		List<Double> versions = new ArrayList<Double>();
		
		// Versions come out in list order, and duplicates stay if several guides share a type and
		// version.
		for(BroadleafGuide guide : getGuides()){
			if(guide.getType().equalsIgnoreCase(type.getType())){
				versions.add(guide.getVersion());
			}
		}
		
		return versions;
	}

	@Override
	public BroadleafGuide getDefaultGuideByType(BroadleafGuideType broadleafGuideType) {
		BroadleafGuide defaultGuide = null;
		
		for(BroadleafGuide guide: getAllGuidesByType(broadleafGuideType)){
			// Each guide of this type checked before a match needs a non-null alias, because
			// equalsIgnoreCase is called on it.
			if(guide.getAlias().equalsIgnoreCase("current")){
				defaultGuide = guide;
				break;
			}
		}
		
		return defaultGuide;
	}

	@Override
	public List<BroadleafGuide> getGuideByTypeAndAlias(BroadleafGuideType type, String alias) {
		List<BroadleafGuide> aliasGuides = new ArrayList<BroadleafGuide>();
		
		for(BroadleafGuide guide: getAllGuidesByType(type)){
			// Collects every guide with the alias, ignoring case, so several versions sharing one
			// alias all come back.
			if(guide.getAlias().equalsIgnoreCase(alias)){
				aliasGuides.add(guide);
			}
		}
		
		return aliasGuides;
	}
	

	@Override
	public List<String> getAllGuideAliasForType(BroadleafGuideType type) {
		List<String> alias  = new ArrayList<String>();
		
		for(BroadleafGuide guide : getAllGuidesByType(type)){
			String guideAlias = guide.getAlias();
			
			// Null or blank aliases are dropped; repeated aliases are kept once per guide.
			if(StringUtils.isNotBlank(guideAlias)){
				alias.add(guideAlias);
			}
		}
		
		return alias;
	}

	@Override
	public List<BroadleafGuideType> getAvailableGuideTypes() {
		// Gather all guide types available
		List<BroadleafGuideType> availableGuideType = new ArrayList<>();
		// One entry is added per guide aliased "current", so a type with two current guides
		// appears twice and a type with none is absent.
		for(BroadleafGuide guide : getGuides()){
			boolean isGuideCurrent = isGuideCurrent(guide);
			if(isGuideCurrent){
				String rawGuideTypeValue = guide.getType().toUpperCase();
				BroadleafGuideType guideType = BroadleafGuideType.getInstance(rawGuideTypeValue);
				availableGuideType.add(guideType);
			}
		}
		
		return availableGuideType;
	}

	@Override
	public void reloadGuide(BroadleafGuide guide) {
		//Clone down guide repo
		gitHubService.reloadGuideRepository(guide);
		
		// Must follow the repository reload, because the file scans read each repository's
		// directory that the git service records.
		resetGuideContent(guide);
		
		//Build Menu
		resetGuideMenu(guide);
	}

  /**
   * Reloads the guide urlfilemap and image map.
   *
   * @param guide
   */
	protected void resetGuideContent(BroadleafGuide guide) {
		//Get all asciidoc files under guides 
		try {
			// If this scan throws, neither map is reset and the guide keeps its previous maps, yet
			// the menu is still rebuilt afterwards by reloadGuide.
			List<File> asciiDocFiles = getAllAsciiDocFilesForGuide(guide);
			
			//Build guide URL -> File map
			resetGuideURLFileMap(guide, asciiDocFiles);
			
			//Build guide ImageDirectoryPathMap
			resetGuideImageMap(guide);
		} catch (Exception e) {
			// A failure while building the URL map also skips the image map, leaving the old one
			// in place.
			e.printStackTrace();
		} 
	}
	
  /**
   * Retrieves all registered document headers.
   * @param asciiDocFiles
   * @param guideType
   * @return
   */
	private List<DocumentHeader> getAllDocHeaders(List<File> asciiDocFiles, String guideType){
		List<DocumentHeader> allDocHeaders = new ArrayList<DocumentHeader>();
		
		for(File docFile : asciiDocFiles){
			DocumentHeader documentHeader = asciiDocService.getDocumentHeader(docFile,guideType);
			allDocHeaders.add(documentHeader);
		}		
		
		return allDocHeaders;
	}
	
  /**
   * Retrieves all of the ascii doc files for the guide.
   * @param guide
   * @return
   * @throws IOException
   */
	private List<File> getAllAsciiDocFilesForGuide(BroadleafGuide guide) throws IOException{
		List<File> asciiDocFiles = new ArrayList<>();
			
		for(BroadleafGitRepository gitRepository : guide.getRepositoryMap().values()){
			
			// Needs the repository directory to have been set already; a repository without one
			// makes this throw, which ends up at the catch in resetGuideContent.
			String dirPath = gitRepository.getRepositoryDirectoryFile().getAbsolutePath();
			List<File> directoryFiles = collectAllAsciiFilesInDirectory(dirPath, guide.getType());
			asciiDocFiles.addAll(directoryFiles);
			
		}
		
		return asciiDocFiles;
	}
	
  /**
   * Searches for all ascii doc files under the given directory.
   * @param dirPath
   * @param type
   * @return
   * @throws IOException
   */
	private List<File> collectAllAsciiFilesInDirectory(String dirPath, String type) throws IOException{
		List<File> asciiFiles = new ArrayList<>();
		
		ResourcePatternResolver asciiDocResolver = new PathMatchingResourcePatternResolver();
		
		org.springframework.core.io.Resource[] resources = asciiDocResolver.getResources("file:"+dirPath+"/**/guides/"+type.toLowerCase()+"/**/*.adoc");
		
		for(org.springframework.core.io.Resource resource : resources){
			
			File docFile = resource.getFile();
			
			asciiFiles.add(docFile);
		}
		return asciiFiles;
	}
	
  /**
   * Builds each of the image directory paths on disk
   * @param guide
   * @throws IOException
   */
	private void resetGuideImageMap(BroadleafGuide guide) throws IOException{
		// Insertion order is kept, and together with the containsKey check below the first
		// repository to claim a key keeps its path.
		HashMap<String, String> imageDirectoryPathMap = new LinkedHashMap<String, String>();
		
		ResourcePatternResolver asciiDocResolver = new PathMatchingResourcePatternResolver();
		
		
		for(BroadleafGitRepository gitRepository : guide.getRepositoryMap().values()){
			
			String dirPath = gitRepository.getRepositoryDirectoryFile().getAbsolutePath();

			// When several _img folders match, only the first resolved one is used for this
			// repository.
			org.springframework.core.io.Resource[] resource = asciiDocResolver.getResources("file:"+dirPath+"/**/guides/"+guide.getType().toLowerCase()+"/_img");

			if(ArrayUtils.isNotEmpty(resource)){
                String imgLocationPath = resource[0].getFile().getPath();
                		
				String guideType = guide.getType();
				
				addDirectoryImagesToMap(imageDirectoryPathMap, imgLocationPath, guideType, dirPath);
			}
			
		}

				
		guide.setImageDirectoryPathMap(imageDirectoryPathMap);
	}
	
  /**
   * Add all of the directory images to the image map.
   * @param imageDirectoryPathMap
   * @param imgLocationPath
   * @param guideType
   * @param dirPath
   * @throws IOException
   */
	private void addDirectoryImagesToMap(HashMap<String, String> imageDirectoryPathMap, String imgLocationPath, String guideType, String dirPath) throws IOException{
		String imageDirKey = guideType;
		
		// Scans the repository's asciidoc files and reads their headers again, separately from the
		// URL-map pass, so each header is parsed twice per reload.
		List<File> directoryFiles = collectAllAsciiFilesInDirectory(dirPath, guideType);
		
		List<DocumentHeader> asciiDocHeaders = getAllDocHeaders(directoryFiles, guideType);
		
		List<String> imgDirectoryKeys = collectAllImageDirectoryKeysFromHeaders(asciiDocHeaders, imageDirKey);
		
		for(String key : imgDirectoryKeys){
			// For a guide of type "dev" whose documents carry no module attribute, every header
			// yields the key "dev", so only the first repository's _img path is stored under it.
			if(!imageDirectoryPathMap.containsKey(key)){
				imageDirectoryPathMap.put(key, imgLocationPath);
			}
		}
	}
	
  /**
   * Collect all of the image directory paths.
   * @param asciiDocHeaders
   * @param defaultKey
   * @return
   */
	private List<String> collectAllImageDirectoryKeysFromHeaders(List<DocumentHeader> asciiDocHeaders, String defaultKey){
		List<String> imgKeys = new ArrayList<>();
		
		for(DocumentHeader header : asciiDocHeaders){
			String key = defaultKey;
			// The module attribute, when present, overrides the guide type as the key; its value
			// is cast to String, so it must be a string attribute.
			if(header.getAttributes().containsKey(BroadleafAsciiDocService.getDefaultDocumentModuleKey())){
				key = (String) header.getAttributes().get(BroadleafAsciiDocService.getDefaultDocumentModuleKey());
			}
			imgKeys.add(key);
		}
		
		return imgKeys;
	}
	
	/**
	 * Resets the URL File Map, which will be used for page lookups
	 * 
	 * @param guide
	 * @param asciiDocFiles
	 * @throws IOException 
	 */
	private void resetGuideURLFileMap(BroadleafGuide guide, List<File> asciiDocFiles) throws IOException {		
		HashMap<String, File> urlFileMap = new LinkedHashMap<String, File>();
		
		for(File docFile : asciiDocFiles) {
			String docURL = parseURLFromDoc(docFile, guide.getType());
			// Keys are the sanitized header URLs; two documents with the same sanitized URL leave
			// only the later file, in repository iteration and resolver order.
			urlFileMap.put(BroadleafGuide.sanitizeString(docURL), docFile);
		}
		
		guide.setUrlFileMap(urlFileMap);
	}
	
  /**
   * Parses the URL for a given file.
   * @param docFile
   * @param guideType
   * @return
   */
	private String parseURLFromDoc(File docFile, String guideType){
		String url = "";
		
		DocumentHeader header = asciiDocService.getDocumentHeader(docFile,guideType);
		url = asciiDocService.getDocumentHeaderURL(header);
		return url;
	}

	/**
	 * Creates a new menu that will handle look ups of the various document structures.
	 * 
	 * @param guide
	 */
	private void resetGuideMenu(BroadleafGuide guide) {
		// Runs last in a reload, after the content maps have been rebuilt on the guide.
		BroadleafGuideMenu guideMenu = guideMenuFactory.createGuideMenuByGuide(guide);
		guide.setGuideMenu(guideMenu);
	}
	
	private boolean isGuideCurrent(BroadleafGuide guide) {
		String currentAlias = "current";
		// StringUtils compares null-safely, so a guide with no alias is just not current.
		return StringUtils.equalsIgnoreCase(currentAlias, guide.getAlias());
	}
	
	public List<BroadleafGuide> getGuides() {
		return guides;
	}

	public void setGuides(List<BroadleafGuide> guides) {
		this.guides = guides;
	}

	@Override
	public StructuredDocument resolveOverviewGuide(BroadleafGuide guide) throws IOException {
		String guideType = guide.getType();

		StructuredDocument structuredDocument = null;
		
		ResourcePatternResolver asciiDocResolver = new PathMatchingResourcePatternResolver();
		
		for(BroadleafGitRepository gitRepository : guide.getRepositoryMap().values()){
			
			String dirPath = gitRepository.getRepositoryDirectoryFile().getAbsolutePath();
			// The single * only matches .adoc files directly inside guides/<type>; when there are
			// several, the first resolved one is taken.
			org.springframework.core.io.Resource[] overviewResource = asciiDocResolver.getResources("file:"+dirPath+"/**/guides/"+guideType.toLowerCase()+"/*.adoc");
			
			if(ArrayUtils.isEmpty(overviewResource)){
				continue;
			}
			
			File overview = overviewResource[0].getFile();
			
			// The first repository with a readable top-level document wins; if none has one the
			// result stays null.
			if((overview != null) && overview.exists()){
				structuredDocument = asciiDocService.getDocumentStructure(overview, guideType);
				break;
			}
		}
		
		return structuredDocument;
	}
}
