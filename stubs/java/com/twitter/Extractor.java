// Stand-in for twitter-text's com.twitter.Extractor: the served versions lack the members the app
// calls. Regex-based extraction of hashtags, @mentions and URLs from a text.
package com.twitter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Extractor {

    // '#' not preceded by a word character; the tag needs at least one non-digit.
    private static final Pattern HASHTAG = Pattern.compile(
            "(?<![\\p{L}\\p{N}_&])#([\\p{L}\\p{N}_]*[\\p{L}_][\\p{L}\\p{N}_]*)");
    // '@' not preceded by a word character (so e-mail addresses are skipped), up to 20 name characters.
    private static final Pattern MENTION = Pattern.compile(
            "(?<![A-Za-z0-9_!#$%&*@])@([A-Za-z0-9_]{1,20})(?![A-Za-z0-9_@]|://)");
    // With a scheme or "www." any domain; without, only common top-level domains.
    private static final Pattern URL = Pattern.compile(
            "(?<![\\w@.\\-/])((?:https?://(?:[\\w\\-]+\\.)+[a-z]{2,}|www\\.(?:[\\w\\-]+\\.)+[a-z]{2,}"
                    + "|(?:[\\w\\-]+\\.)+(?:com|net|org|edu|gov|info|biz|io|co|me|tv|app|us|uk|ca))"
                    + "(?::\\d+)?(?:/(?:\\S*[^\\s.,!?;:)\"'])?)?)(?![\\w\\-])",
            Pattern.CASE_INSENSITIVE);

    public static class Entity {
        public final String value;

        Entity(String value) {
            this.value = value;
        }
    }

    /** Hashtags without the leading '#'. */
    public static List<String> extractHashtagsAsString(String text) {
        return extract(HASHTAG, text);
    }

    /** Mentioned user names without the leading '@'. */
    public List<String> extractMentionedScreennamesText(String text) {
        return extract(MENTION, text);
    }

    public List<Entity> extractURLs(String text) {
        List<Entity> urls = new ArrayList<>();
        for (String url : extract(URL, text)) {
            urls.add(new Entity(url));
        }
        return urls;
    }

    private static List<String> extract(Pattern pattern, String text) {
        List<String> found = new ArrayList<>();
        if (text != null) {
            Matcher m = pattern.matcher(text);
            while (m.find()) {
                found.add(m.group(1));
            }
        }
        return found;
    }
}
