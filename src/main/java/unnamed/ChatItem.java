/*
 * Immutable comment row: all three values are fixed at construction and are only read afterwards.
 */
package unnamed;

/**
 * One Facebook live comment: who wrote it, their picture and the text.
 */
public class ChatItem extends ListItem {
    private final String writerName;
    /**
     * Stored exactly as given; nothing here checks or loads the URL.
     */
    private final String photoUrl;
    private final String messageText;

    public ChatItem(String writerName, String photoUrl, String messageText) {
        this.writerName = writerName;
        this.photoUrl = photoUrl;
        this.messageText = messageText;
    }

    public String getWriterName() {
        return writerName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getMessageText() {
        return messageText;
    }
}
