package com.dalnovan.documentation.service;

import com.dalnovan.documentation.domain.BroadleafGitRepository;
import com.dalnovan.documentation.domain.BroadleafGuide;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jgit.api.CheckoutCommand;
import org.eclipse.jgit.api.CloneCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.PullCommand;
import org.eclipse.jgit.api.PullResult;
import org.eclipse.jgit.api.TransportCommand;
import org.eclipse.jgit.api.TransportConfigCallback;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.transport.CredentialsProvider;
import org.eclipse.jgit.transport.JschConfigSessionFactory;
import org.eclipse.jgit.transport.OpenSshConfig;
import org.eclipse.jgit.transport.SshTransport;
import org.eclipse.jgit.transport.Transport;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;
import org.eclipse.jgit.util.FS;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Jgit wrapper around connecting via the API to Github.  This is the external gateway to be able
 * to retrieve the guide content
 * 
 *
 */
@Service(value="blGitService")
public class BroadleafGitHubService {
	
	private static final Log LOG = LogFactory.getLog(BroadleafGitHubService.class);
	
	public static final String ADMIN_DOC_PATH = "admin";
	public static final String DEPLOYMENT_DOC_PATH = "deployment";
	public static final String ARCHITECTURE_DOC_PATH = "arch";
	public static final String DEVELOPER_DOC_PATH = "dev";
	public static final String CATALOG_MERCH_SEO_PATH = "catalog-management";
	
	/**
	 * Used when a repository names no branch, and by the two-argument clone.
	 */
	protected final String DEFAULT_BRANCH_NAME = "5.1";

	@Value("${github.user:token}")
	protected String userName;
	
	@Value("${github.password:}")
	protected String password;
	
	@Value("${github.keypath:/broadleaf/keys/docKey}")
	protected String keyPath;
	
	@Value("${github.download.path}")
	protected String downloadPath;
	
	@Value("${github.default.pull:}")
	protected String shouldGitPull;
	
	/**
	 * Closed and reset after each map entry. The tag checkout below opens the entry's repository
	 * when neither a clone nor a pull did.
	 */
	protected Git git;

	/**
	 * Builds the set of credentials based on a user/password authentication.
	 * 
	 * @return
	 */
	public CredentialsProvider getCredentials() {
		CredentialsProvider credentialsProvider = new UsernamePasswordCredentialsProvider(userName, password);
		return credentialsProvider;
	}

	/**
	 * Clones the guide repository based from the default version defined for the guide.  This
	 * repository will be store on the local file system for later processing.
	 * 
	 * @param guide
	 */
	public void reloadGuideRepository(BroadleafGuide guide) {
		Map<String, BroadleafGitRepository> gitRepositoryMap = guide.getRepositoryMap();
		for (Map.Entry<String, BroadleafGitRepository> gitRepo : gitRepositoryMap.entrySet()) {
			BroadleafGitRepository blRepo = gitRepo.getValue();
			File guideDirectoryFile = blRepo.getRepositoryDirectoryFile();
			String branchName = blRepo.getGitBranchName();
			if (StringUtils.isEmpty(branchName)) {
				branchName = DEFAULT_BRANCH_NAME;
			}
			
			try {
				LOG.info("Reloading GitRep:" + gitRepo.getKey());
				// An empty or missing property parses as false. Only "true", in any case, enables
				// pulling.
				boolean shouldPull = Boolean.parseBoolean(shouldGitPull);
				// A repository with no recorded directory, or one removed from disk, is resolved
				// to the guide's destination path. An existing directory there is adopted without
				// cloning.
				if (guideDirectoryFile == null || !guideDirectoryFile.exists()) {
					File dirFile = createRepoDestinationFile(guide);
					// Several repositories of one guide each get a folder named by their key.
					if (gitRepositoryMap.size() > 1) {
						dirFile = new File(dirFile, gitRepo.getKey());
					}
					if (!dirFile.exists()) {
						//if the directory does not exist then basically we need to clone
						String gitUri = blRepo.getGitHubURL();
						LOG.info("Cloning repo:" + gitUri + " branch:" + branchName);
						git = cloneGuideRepo(gitUri, dirFile, branchName);
						// A fresh clone already holds the branch head, so the pull is skipped.
						shouldPull = false;
					}
					guideDirectoryFile = dirFile;
					blRepo.setRepositoryDirectoryFile(guideDirectoryFile);
				} 

				// Pulls only when enabled and the repository was not cloned in this pass.
				if (shouldPull) {
					//if the directory exists, then open it and simply pull the particular branch
					git = Git.open(guideDirectoryFile);
					LOG.info("Git Pull for repo:" + guideDirectoryFile.getName() + " branch:" + branchName);
					PullCommand pullCommand = git.pull();
					pullCommand.setRemoteBranchName(branchName);
					pullCommand = (PullCommand) setCommandAuthentication(pullCommand);
					PullResult result = pullCommand.call();
					// An unsuccessful pull is only logged, and the tag step still runs on the
					// existing working tree.
					LOG.info("Git Pull was:"+ result.isSuccessful());
				}
				
				String branchTag = blRepo.getGitTagName();
				if (StringUtils.isNotEmpty(branchTag)) {
					if (git == null) {
						git = Git.open(guideDirectoryFile);
					}
					// The configured tag name must match a key of this map exactly. An unknown tag
					// leaves the working tree untouched.
					Map<String, Ref> tagMap = git.getRepository().getTags();
					if (tagMap.containsKey(branchTag)) {
						CheckoutCommand checkoutCommand = git.checkout();
						Ref tagRef = tagMap.get(branchTag);
						// Checking out the tag's name leaves HEAD detached at the tag's commit
						checkoutCommand.setName(tagRef.getName());
						
						// Resolve the tag to the commit used as the checkout start point
						RevCommit revCommit = getCheckoutCommandStartPoint(tagRef, git.getRepository());
						if (revCommit != null) {
							checkoutCommand.setStartPoint(revCommit);
						}
						
						checkoutCommand.call();
					}
				}
			} catch (Exception e) {
				// Any failure for one repository is printed and the loop continues with the next.
				// The caller gets no signal.
				e.printStackTrace();
				
			} finally {
				if (git != null) {
					git.close();
					git = null;
				}
			}

		}
	}
	
	/**
	 * Returns the first walked commit whose id equals the tag's peeled id or the ref's own id, or
	 * null if none does. The peeled id may be null, as for a lightweight tag, and then only the
	 * ref's id can match.
	 */
	private RevCommit getCheckoutCommandStartPoint(Ref tagRef, Repository repository) throws IOException {
		RevCommit result = null;
		ObjectId tagId = repository.peel(tagRef).getPeeledObjectId();
		RevWalk revWalk = new RevWalk(repository);
		// The walk starts at the commit the tag points to
		revWalk.markStart(revWalk.parseCommit(tagRef.getObjectId()));
		Iterator<RevCommit> iterator = revWalk.iterator();
		
		// A commit matches if its id equals either the peeled tag id or the ref's own object id
		while(iterator.hasNext()) {
			RevCommit revCommit = iterator.next();
			ObjectId commitObjectId = revCommit.toObjectId();
			if (commitObjectId.equals(tagId) || commitObjectId.equals(tagRef.getObjectId())) {
				result = revCommit;
				break;
			}
		}
		revWalk.close();
		return result;
	}
	
	protected Git cloneGuideRepo(String gitURL, File destinationFile) throws Exception {
		return cloneGuideRepo(gitURL, destinationFile, DEFAULT_BRANCH_NAME);
	}

	/**
	 * Clones a new repository to the local filesystem.
	 * 
	 * @param gitURL
	 * @param destinationFile
	 * @return
	 * @throws Exception
	 */
	protected Git cloneGuideRepo(String gitURL, File destinationFile, String branchName) throws Exception {
		CloneCommand cloneCommand = Git.cloneRepository();
		cloneCommand.setDirectory(destinationFile);
		cloneCommand.setBranch(branchName);
		cloneCommand.setURI(gitURL);
		cloneCommand = (CloneCommand) setCommandAuthentication(cloneCommand);

		return cloneCommand.call();
	}
	
	/**
	 * Creates a directory structure based on the type and version to db the repository into.
	 * 
	 * @param guide
	 * @return
	 */
	protected File createRepoDestinationFile(BroadleafGuide guide) {
		// Example: catalina.base "/opt/tomcat", download path "docs", type "DEV" and version 5.1
		// give "/opt/tomcat/docs/dev/5.1". The path depends only on the guide. The caller adds a
		// folder per repository when the guide has several.
		StringBuilder filePathNameBuilder = new StringBuilder();
		setFilePrefix(filePathNameBuilder);
                filePathNameBuilder.append(guide.getType().toLowerCase());
                filePathNameBuilder.append(File.separator);
                // A Double prints with its decimal, so version 5.0 becomes "5.0", not "5".
                filePathNameBuilder.append(String.valueOf(guide.getVersion()));
        	// normalize collapses "." and ".." segments and returns null for a path that climbs
        	// above its root.
        	String destFileName = FilenameUtils.normalize(filePathNameBuilder.toString());
        	File destFile = new File(destFileName);
        	// Only the parent is created. The version directory itself is left absent so the
        	// caller's exists() check can trigger a clone into it. The inner check covers the
        	// parent appearing between the two calls, since mkdirs returns false when the
        	// directory already exists.
        	if (! (destFile.getParentFile().exists() || destFile.getParentFile().mkdirs())) {
        	    if (!destFile.getParentFile().exists()) {
        	        throw new RuntimeException("Unable to create parent directories for file: " + destFileName);
        	    }
        	}
        	return destFile;
	}
	
	/**
	 * Sets the location of where this file should be water-marked under the default tomcat directory. 
	 * 
	 * @param filePathNameBuilder
	 */
	protected void setFilePrefix(StringBuilder filePathNameBuilder) {
		// If the download path doesn't start with a "/", it is a relative path from the deployed directory
	    String defaultBase = System.getProperty("catalina.base");
	    if (!downloadPath.startsWith(File.separator)) {
	    	filePathNameBuilder.append(defaultBase);
	    	filePathNameBuilder.append(File.separator);
	    }
	    filePathNameBuilder.append(downloadPath);
	    // Keeps exactly one separator between the download path and the guide type.
	    if (!downloadPath.endsWith(File.separator)) {
	    	filePathNameBuilder.append(File.separator);
	    }
	}

	/**
	 * When no password is defined, SSH keys are used.  Their location must be set in the 
	 * github.keypath property.  Otherwise the user/password credentials are attached
	 * to authenticate this command with Github.
	 * 
	 * @param command
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected TransportCommand setCommandAuthentication(TransportCommand command) {
		// An empty password, the default, selects key authentication, and userName is then not
		// used.
		if (StringUtils.isEmpty(password)) {
			// Using SSH Keys
			final BLCJschConfigSessionFactory jschConfigSessionFactory = new BLCJschConfigSessionFactory();
			command.setTransportConfigCallback(new TransportConfigCallback() {
				public void configure(Transport transport) {
					// With no password the repository URI must use SSH, or this cast throws
					// ClassCastException when the command runs.
					SshTransport sshTransport = (SshTransport) transport;
					sshTransport.setSshSessionFactory(jschConfigSessionFactory);
				}
			});
		} else {
			// Using Username/Password Credentials
			command.setCredentialsProvider(getCredentials());
		}
		return command;
	}
	
	protected class BLCJschConfigSessionFactory extends JschConfigSessionFactory {

        /**
         * Left empty, so no session settings are added beyond what the superclass applies.
         */
        @Override
        protected void configure(OpenSshConfig.Host host, Session session) {
            
        }
        
        @Override
	protected JSch createDefaultJSch(FS fs) throws JSchException {
	    // Clears identities the superclass loaded from default key files, so only the key at
	    // keyPath is offered.
	    JSch jsch = super.createDefaultJSch(fs);
	    jsch.removeAllIdentity();
	    jsch.addIdentity(keyPath);
	    return jsch;
	}
        
        @Override
	protected JSch getJSch(final OpenSshConfig.Host hc, FS fs) throws JSchException {
	    // A host-specific instance may add identity files named for that host in the SSH config.
	    // Clearing again keeps keyPath the only key for every host.
	    JSch jsch = super.getJSch(hc, fs);
	    jsch.removeAllIdentity();
	    jsch.addIdentity(keyPath);
	    return jsch;
	}
	}

	public String getShouldGitPull() {
		return shouldGitPull;
	}

	/**
	 * Takes effect on the next reload, where the value is parsed.
	 */
	public void setShouldGitPull(String shouldGitPull) {
		this.shouldGitPull = shouldGitPull;
	}

}
