/*
 * Holds an unsent post: author id, text, reply target, place, coordinates, creation time and image
 * attachments, serialized with Gson. Attachments live in a list of uri-plus-rotation entries, and
 * getAttachments moves any entries from the older string array into that list on first read.
 */
package net.galnorio.janetter.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.galnorio.janetter.android.util.JsonHelper;

public class Draft {
    @SerializedName("a")
    public long userId = -1L;

    @SerializedName("b")
    public String body = "";

    @SerializedName("c")
    public long replyToId = -1L;

    @SerializedName("d")
    public String text;

    @SerializedName("e")
    public String inReplyTo;

    @SerializedName("f")
    public String placeId;

    @SerializedName("g")
    @Deprecated
    public String[] legacyAttachments;

    @SerializedName("attach_info_list")
    private List<Attachment> attachments;

    @SerializedName("h")
    public double[] coordinates;

    @SerializedName("i")
    public long createdAt;

    /**
     * The first argument is stored as userId. createdAt is set to the current time in
     * milliseconds.
     */
    public Draft(long userId, String s) {
        this.userId = userId;
        body = s;
        createdAt = (new Date()).getTime();
        // The legacy array starts with four null slots, which getAttachments skips.
        legacyAttachments = new String[4];
        attachments = new ArrayList<>();
    }

    public void addAttachment(String uri, float rotate) {
        Attachment attach = new Attachment();
        attach.uri = uri;
        attach.rotation = rotate;
        attachments.add(attach);
    }

    /**
     * A null list is replaced with an empty one; legacy entries are copied in only while the list
     * is empty, so a list that already has items is never merged with the array. Example: legacy
     * {"a", null, "b", null} gives two attachments with rotation 0.
     */
    public List<Attachment> getAttachments() {
        if (attachments == null) {
            attachments = new ArrayList<>();
        }
        if (legacyAttachments != null && legacyAttachments.length > 0 && attachments.size() == 0) {
            for (String s : legacyAttachments) {
                if (s != null) {
                    addAttachment(s, 0.0F);
                }
            }
        }
        return attachments;
    }

    public String toJson() {
        return JsonHelper.toJson(this);
    }

    public static class Attachment {
        @SerializedName("uri")
        public String uri;

        @SerializedName("rotate")
        public float rotation = 0.0F;
    }
}
