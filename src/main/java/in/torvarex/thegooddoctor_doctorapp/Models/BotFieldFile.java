/*
 * Holds one file attached to a bot field: its id, file location and file type.
 */
package in.torvarex.thegooddoctor_doctorapp.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BotFieldFile implements Serializable {
    int id;
    String file;
    @SerializedName("file_type")
    String fileType;
    String FILE_TYPE_IMAGE = "image";

    public int getId() {
        return this.id;
    }

    public String getFile() {
        return this.file;
    }

    public String getFileType() {
        return this.fileType;
    }

    /**
     * Exact comparison with "image", so a null type or one with different case such as "Image"
     * gives false.
     */
    public boolean isImage() {
        return (this.fileType != null && this.fileType.equals(FILE_TYPE_IMAGE));
    }
}
