/*
 * Checks how ApiUrls joins its base addresses with paths. A leading slash or none gives the same
 * URL, full URLs pass through unchanged, and file paths are trimmed.
 */
package app.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ApiUrlsTest {

    @Test
    public void buildUrlJoinsBaseAndPathWithOneSlash() {
        assertEquals("http://api.server.example:8080/api/master/login", ApiUrls.buildUrl("api/master/login"));
        // loginUrl must equal buildUrl of the slash-prefixed path, which the line above shows
        // equals the unslashed form.
        assertEquals(ApiUrls.buildUrl("/api/master/login"), ApiUrls.loginUrl());
    }

    @Test
    public void buildFullUrlKeepsFullUrlsAndJoinsFilePaths() {
        assertEquals("http://other/x.png", ApiUrls.buildFullUrl("img", "http://other/x.png", null));
        // Both the trailing slash after img and the spaces around the path are dropped.
        assertEquals("http://files.server.example/img/a/b.png", ApiUrls.buildFullUrl("img/", " a/b.png ", null));
    }
}
