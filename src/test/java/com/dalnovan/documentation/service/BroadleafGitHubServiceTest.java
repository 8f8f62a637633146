/*
 * Checks how the git service fetches a guide's repositories into the download path, under the
 * lower-cased type and then the version. Each test builds a local source repository whose master
 * and 5.0 branches differ by one file. It pairs that source with a guide of type
 * CATALOG-MANAGEMENT, version 5.0, whose one repository entry reads the 5.0 branch. The cases
 * cover a first clone, tag checkout in new and existing clones, two repositories in one guide,
 * pulling on a later reload, adopting an existing directory, and choosing between password
 * credentials and an SSH key.
 */
package com.dalnovan.documentation.service;

import com.dalnovan.documentation.domain.BroadleafGitRepository;
import com.dalnovan.documentation.domain.BroadleafGuide;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.eclipse.jgit.api.CloneCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.TransportConfigCallback;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.transport.SshTransport;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockito.ArgumentCaptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Matchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

public class BroadleafGitHubServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Git source;
    private BroadleafGitHubService service;
    private BroadleafGuide guide;
    private BroadleafGitRepository repository;
    private File clone;

    /**
     * A source repository whose master and 5.0 branches differ, and a guide that reads its 5.0
     * branch.
     */
    @Before
    public void setUp() throws Exception {
        // master gets master.txt. 5.0 branches from it and adds release.txt, so release.txt exists
        // only on 5.0.
        source = Git.init().setDirectory(folder.newFolder("source")).call();
        commit("master.txt");
        source.checkout().setCreateBranch(true).setName("5.0").call();
        commit("release.txt");

        service = new BroadleafGitHubService();
        service.password = "test";
        // Clones go below this folder, inside the temporary folder the rule removes.
        service.downloadPath = folder.getRoot().getAbsolutePath() + "/downloads";
        guide = new BroadleafGuide();
        // The upper-case type checks that the clone folder uses the lower-cased name
        // catalog-management.
        guide.setType("CATALOG-MANAGEMENT");
        guide.setVersion(5.0);
        repository = new BroadleafGitRepository(source.getRepository().getWorkTree().getAbsolutePath(), "5.0");
        guide.getRepositoryMap().put("guide", repository);
        // Expected clone location for a guide with one repository, with no subfolder per
        // repository.
        clone = new File(folder.getRoot(), "downloads/catalog-management/5.0");
    }

    /**
     * Writes a file whose content is its own name, stages it and commits it on the source's
     * current branch, returning the commit id.
     */
    private ObjectId commit(String fileName) throws Exception {
        FileUtils.write(new File(source.getRepository().getWorkTree(), fileName), fileName, "UTF-8");
        source.add().addFilepattern(fileName).call();
        return source.commit().setMessage(fileName).call();
    }

    @Test
    public void firstReloadClonesTheConfiguredBranch() throws Exception {
        service.reloadGuideRepository(guide);

        // The reload records the clone folder on the repository object.
        assertEquals(clone, repository.getRepositoryDirectoryFile());
        assertEquals("5.0", Git.open(clone).getRepository().getBranch());
        assertTrue(new File(clone, "release.txt").exists());
    }

    @Test
    public void tagCheckoutLeavesHeadAtTheTag() throws Exception {
        // The current 5.0 head is tagged and another commit follows. HEAD must equal the tagged
        // commit, and after-tag.txt must be absent.
        ObjectId tagged = source.getRepository().resolve("HEAD");
        source.tag().setName("v5.0.1").call();
        commit("after-tag.txt");
        repository.setGitTagName("v5.0.1");

        service.reloadGuideRepository(guide);

        assertEquals(tagged, Git.open(clone).getRepository().resolve("HEAD"));
        assertFalse(new File(clone, "after-tag.txt").exists());
    }

    @Test
    public void tagIsCheckedOutInAnAdoptedClone() throws Exception {
        ObjectId tagged = source.getRepository().resolve("HEAD");
        source.tag().setName("v5.0.1").call();
        commit("after-tag.txt");
        // The clone exists before the reload, so the service takes the existing-clone path and
        // must still move it to the tag.
        Git.cloneRepository().setURI(repository.getGitHubURL()).setDirectory(clone).setBranch("5.0").call().close();
        repository.setGitTagName("v5.0.1");

        service.reloadGuideRepository(guide);

        assertEquals(tagged, Git.open(clone).getRepository().resolve("HEAD"));
    }

    @Test
    public void eachRepositoryOfAGuideIsClonedIntoItsOwnFolder() throws Exception {
        // The source field now points at a second repository, so commit() writes there, on its
        // master branch.
        source = Git.init().setDirectory(folder.newFolder("other")).call();
        commit("other.txt");
        guide.getRepositoryMap().put("other", new BroadleafGitRepository(source.getRepository().getWorkTree().getAbsolutePath(), "master"));

        service.reloadGuideRepository(guide);

        // With two repositories, each goes to a subfolder named by its map key.
        assertTrue(new File(clone, "guide/release.txt").exists());
        assertTrue(new File(clone, "other/other.txt").exists());
    }

    @Test
    public void pullBringsNewCommitsOnTheNextReload() throws Exception {
        // Pull is switched on through its string setter. The second reload then brings later.txt,
        // which was committed after the first reload.
        service.setShouldGitPull("true");
        service.reloadGuideRepository(guide);
        commit("later.txt");

        service.reloadGuideRepository(guide);

        assertTrue(new File(clone, "later.txt").exists());
    }

    @Test
    public void existingDirectoryIsAdoptedWithoutCloning() throws Exception {
        // An existing folder at the target is used as it is. No clone is made, and no .git
        // appears.
        assertTrue(clone.mkdirs());

        service.reloadGuideRepository(guide);

        assertEquals(clone, repository.getRepositoryDirectoryFile());
        assertFalse(new File(clone, ".git").exists());
    }

    @Test
    public void passwordSelectsCredentialsAndNoPasswordSelectsTheSshKey() {
        CloneCommand withPassword = mock(CloneCommand.class);
        service.setCommandAuthentication(withPassword);
        // A non-empty password gives username/password credentials and no transport callback.
        verify(withPassword).setCredentialsProvider(any(UsernamePasswordCredentialsProvider.class));
        verify(withPassword, never()).setTransportConfigCallback(any(TransportConfigCallback.class));

        // An empty password switches to SSH. The command gets a transport callback instead of
        // credentials, and that callback sets the service's BLCJschConfigSessionFactory on the SSH
        // transport.
        service.password = "";
        CloneCommand withKey = mock(CloneCommand.class);
        service.setCommandAuthentication(withKey);
        ArgumentCaptor<TransportConfigCallback> callback = ArgumentCaptor.forClass(TransportConfigCallback.class);
        verify(withKey).setTransportConfigCallback(callback.capture());
        SshTransport transport = mock(SshTransport.class);
        callback.getValue().configure(transport);
        verify(transport).setSshSessionFactory(any(BroadleafGitHubService.BLCJschConfigSessionFactory.class));
    }
}
