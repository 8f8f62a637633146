/*
 * Holds where a guide's Git content comes from, a repository URL with a branch and an optional
 * tag, plus the local directory that holds the content once it has been set.
 */
package com.dalnovan.documentation.domain;

import java.io.File;
import java.io.Serializable;

public class BroadleafGitRepository implements Serializable{

    protected String gitHubURL;
    protected String gitBranchName;
    protected String gitTagName;
    /**
     * Stays null until set, and BroadleafGuide.resolveImage searches under this directory and
     * rejects matches that lie outside it.
     */
    protected File repositoryDirectoryFile;

    public BroadleafGitRepository() {

    }

    public BroadleafGitRepository(String gitHubURL, String gitBranchName, String gitTagName) {
        this.gitHubURL = gitHubURL;
        this.gitBranchName = gitBranchName;
        this.gitTagName = gitTagName;
    }

    /**
     * Leaves the tag null.
     */
    public BroadleafGitRepository(String gitHubURL, String gitBranchName) {
        this.gitHubURL = gitHubURL;
        this.gitBranchName = gitBranchName;
    }

    public String getGitHubURL() {
        return gitHubURL;
    }

    public void setGitHubURL(String gitHubURL) {
        this.gitHubURL = gitHubURL;
    }

    public String getGitBranchName() {
        return gitBranchName;
    }

    public void setGitBranchName(String gitBranchName) {
        this.gitBranchName = gitBranchName;
    }

    public String getGitTagName() {
        return gitTagName;
    }

    public void setGitTagName(String gitTagName) {
        this.gitTagName = gitTagName;
    }

    public File getRepositoryDirectoryFile() {
        return repositoryDirectoryFile;
    }

    public void setRepositoryDirectoryFile(File repositoryDirectoryFile) {
        this.repositoryDirectoryFile = repositoryDirectoryFile;
    }
}
