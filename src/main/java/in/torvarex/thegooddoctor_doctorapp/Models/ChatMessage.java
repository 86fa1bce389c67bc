/*
 * Holds one chat message as read by Gson: sender, text, delivery status, an optional attached file
 * with its type, and the creation time kept as a string. Three checks decide which kind of
 * attachment, if any, the message carries, so display code can choose how to show it.
 */
package in.torvarex.thegooddoctor_doctorapp.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChatMessage implements Serializable {
    int id;
    @SerializedName("user")
    ChatMessageSender sender;
    String text, status, file;
    @SerializedName("file_type")
    String fileType;
    @SerializedName("created_at")
    String createdAt;

    /**
     * These are plain instance fields, not static constants; the checks below compare fileType to
     * them exactly.
     */
    public String FILE_TYPE_IMAGE = "image";
    public String FILE_TYPE_PDF = "pdf";
    public String FILE_TYPE_WORD = "word";

    public int getId() {
        return id;
    }

    public ChatMessageSender getSender() {
        return sender;
    }

    public String getText() {
        return text;
    }

    public String getFile() {
        return file;
    }

    public String getFileType() {
        return fileType;
    }

    public String getStatus() {
        return status;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSender(ChatMessageSender sender) {
        this.sender = sender;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * An image needs a file that is non-null, non-empty and not the literal text "null", and a
     * fileType equal to "image". For example, file "null" with type "image" gives false. The PDF
     * and Word checks below repeat the same file test with "pdf" and "word".
     */
    public boolean isImage() {
        return (this.file != null) && (this.file.length() > 0) && !this.file.equals("null") && (this.fileType != null && this.fileType.equals(FILE_TYPE_IMAGE));
    }

    public boolean isPDFFile() {
        return (this.file != null) && (this.file.length() > 0) && !this.file.equals("null") && (this.fileType != null && this.fileType.equals(FILE_TYPE_PDF));

    }

    public boolean isWordFile() {
        return (this.file != null) && (this.file.length() > 0) && !this.file.equals("null") && (this.fileType != null && this.fileType.equals(FILE_TYPE_WORD));
    }
}
