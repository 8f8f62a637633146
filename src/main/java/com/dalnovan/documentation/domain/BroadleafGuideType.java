package com.dalnovan.documentation.domain;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class BroadleafGuideType implements Serializable {

    /**
     * Must be declared before the constants below. Static fields initialize in textual order, and
     * each constructor registers itself into this map.
     */
    private static final Map<String, BroadleafGuideType> guideTypeMap = new LinkedHashMap<String, BroadleafGuideType>();

    public static final BroadleafGuideType ADMIN = new BroadleafGuideType("ADMIN", "Admin User Guide");
    public static final BroadleafGuideType TEMPLATE = new BroadleafGuideType("TEMPLATE", "Template");
    public static final BroadleafGuideType DEPLOYMENT = new BroadleafGuideType("DEPLOYMENT", "Deployment Guide");
    public static final BroadleafGuideType ARCHITECTURE = new BroadleafGuideType("ARCHITECTURE", "ARCHITECTURE");
    public static final BroadleafGuideType DEVELOPER = new BroadleafGuideType("DEVELOPER", "DEVELOPER");
    public static final BroadleafGuideType GETTING_STARTED = new BroadleafGuideType("GETTING_STARTED", "GETTING_STARTED");
    public static final BroadleafGuideType CATALOG_MANGEMENT = new BroadleafGuideType("CATALOG-MANAGEMENT", "Catalog Management");

    protected String type;
    protected String friendlyName;

    /**
     * Every construction, including from a subclass, registers under its type. A duplicate type
     * replaces the earlier entry.
     */
    protected BroadleafGuideType(final String type, final String friendlyName) {
        this.friendlyName = friendlyName;
        setType(type);
    }

    /**
     * Returns a type instance of {@link BroadleafGuideType} matching the type.
     * This method can be used instead of looking up fields reflectively.
     *
     * @param type the type name, matched case-insensitively
     * @return the guide type instance, or null if none matches
     */
    public static BroadleafGuideType getInstance(final String type) {
        // Keys are stored exactly as given, so a lookup matches only types that are already upper
        // case. For example, "catalog-management" finds CATALOG-MANAGEMENT. Unknown types return
        // null, and a null argument throws.
        return guideTypeMap.get(type.toUpperCase());
    }

    public String getType() {
        return type;
    }

    private void setType(final String type) {
        this.type = type;
        guideTypeMap.put(type, this);
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public Map<String, BroadleafGuideType> getGuideTypeMap() {
        return guideTypeMap;
    }
}
