package in.torvarex.thegooddoctor_doctorapp.Utils;

import java.net.URLConnection;

/**
 * One file part of a multipart request: the file name sent in the part header and its bytes. The
 * content type follows from the name's extension.
 */
public class DataPart {

    private String fileName;
    private byte[] content;
    private String type;

    public DataPart(String fileName, byte[] content) {
        this.fileName = fileName;
        this.content = content;
        this.type = URLConnection.guessContentTypeFromName(fileName);
        if (this.type == null) {
            this.type = "application/octet-stream";
        }
    }

    public String getFileName() {
        return fileName;
    }

    public byte[] getContent() {
        return content;
    }

    public String getType() {
        return type;
    }
}
