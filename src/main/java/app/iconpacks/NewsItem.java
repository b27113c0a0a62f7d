/*
 * Immutable value for one news entry: a numeric id, a title and message, and an optional image and
 * action button, with field-by-field equality.
 */
package app.iconpacks;

import java.util.Objects;

public final class NewsItem {
    public final long id;
    public final String title;
    public final String message;
    public final String imageUrl;
    public final String buttonText;
    public final String buttonUrl;

    public NewsItem(long id, String title, String message, String imageUrl, String buttonText, String buttonUrl) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.imageUrl = imageUrl;
        this.buttonText = buttonText;
        this.buttonUrl = buttonUrl;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NewsItem)) {
            return false;
        }
        NewsItem other = (NewsItem) o;
        // id is compared as a primitive; the strings go through Objects.equals, so two nulls
        // compare equal.
        return id == other.id
            && Objects.equals(title, other.title)
            && Objects.equals(message, other.message)
            && Objects.equals(imageUrl, other.imageUrl)
            && Objects.equals(buttonText, other.buttonText)
            && Objects.equals(buttonUrl, other.buttonUrl);
    }

    @Override
    public final int hashCode() {
        // Long.hashCode folds the high and low 32 bits together, e.g. id 1 gives 1, and id 2^32
        // also gives 1.
        int result = Long.hashCode(id);
        // title and message must be non-null here; imageUrl, buttonText and buttonUrl may be null
        // and then contribute 0.
        result = result * 31 + title.hashCode();
        result = result * 31 + message.hashCode();
        result = result * 31 + (imageUrl == null ? 0 : imageUrl.hashCode());
        result = result * 31 + (buttonText == null ? 0 : buttonText.hashCode());
        return result * 31 + (buttonUrl == null ? 0 : buttonUrl.hashCode());
    }

    @Override
    public final String toString() {
        return "NewsItem(id=" + id + ", title=" + title + ", message=" + message + ", imageUrl=" + imageUrl
            + ", buttonText=" + buttonText + ", buttonUrl=" + buttonUrl + ")";
    }
}
