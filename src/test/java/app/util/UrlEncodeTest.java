package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** ApiClient sends every shop URL through FileUtils.encode before requesting it. */
public class UrlEncodeTest {
    @Test
    public void encodesOnlyWhatCannotStandInAUrl() {
        assertEquals("http://app.shop.example/mobile_protocol/a.php?x=1&y=a%20b#top",
                FileUtils.encode("http://app.shop.example/mobile_protocol/a.php?x=1&y=a b#top", "UTF-8"));
        assertEquals("http://h/%ED%85%8C%EB%A7%88.xml?q=%EA%B0%80",
                FileUtils.encode("http://h/테마.xml?q=가", "UTF-8"));
        // an escape already in the URL is not escaped again
        assertEquals("http://h/a%20b.xml", FileUtils.encode("http://h/a%20b.xml", "UTF-8"));
    }
}
