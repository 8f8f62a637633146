package com.dalnovan.documentation.service;

import com.dalnovan.documentation.domain.BroadleafGuide;
import com.dalnovan.documentation.domain.BroadleafGuideType;
import com.dalnovan.documentation.domain.BroadleafVersionSelector;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import org.asciidoctor.ast.StructuredDocument;

/**
 * Entry point to resolve documentation content locally.
 *
 * 
 */
public interface BroadleafGuideService extends Serializable {
	
  /**
   * Return the guide with the given type and version or null if not
   * found.
   *
   * @param requestedType
   * @param requestVersion
   * @return
   */
	public BroadleafGuide getGuideByTypeAndVersion(BroadleafGuideType requestedType, Double requestVersion);

  /**
   * Returns a list of guides which are associated with the requested finalVersion.
   *
   * @param requestVersion
   * @return
   */
	public List<BroadleafGuide> getAllGuidesByVersion(Double requestVersion);
	
  /**
   * Returns a list of guides associated with the given type.
   *
   * @param requestedType
   * @return
   */
	public List<BroadleafGuide> getAllGuidesByType(BroadleafGuideType requestedType);
	
  /**
   * Returns a list of guide types currently available.
   *
   * @return
   */
	public List<BroadleafGuideType> getAvailableGuideTypes();
	
  /**
   * Retrieves a list of versions that exist for a given type.
   *
   * @param type
   * @return
   */
	public List<Double> getVersionsForGuideType(BroadleafGuideType type);
	
	/**
	 * Generates the Version Selector object for the provided guide
	 * 
	 * @param guide
	 * @return
	 */
	public BroadleafVersionSelector generateVersionSelector(BroadleafGuide guide);

	
  /**
   * Returns the default configured Guide for the given type.
   *
   * @param type
   * @return
   */
	public BroadleafGuide getDefaultGuideByType(BroadleafGuideType type);
	
  /**
   * Returns a guide for the provided Guide Type and alias.  This may return more than one if there
   * are various versions mapped to the same alias.
   *
   * @param type
   * @param alias
   * @return
   */
	public List<BroadleafGuide> getGuideByTypeAndAlias(BroadleafGuideType type, String alias);
	
  /**
   * Returns each of the references available for the given type.
   * @param type
   * @return
   */
	public List<String> getAllGuideAliasForType(BroadleafGuideType type);
	
  /**
   * Reloads a guide from Github.
   * @param guide
   */
	public void reloadGuide(BroadleafGuide guide);
	
  /**
   * Resolves an overview structural tree from the top level guide document asciidoc file of a loaded guide.
   * @param guide
   * @return
   * @throws IOException
   */
	public StructuredDocument resolveOverviewGuide(BroadleafGuide guide) throws IOException;
	
}
