package in.torvarex.thegooddoctor_doctorapp.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One file of a PatientDocument: its URL under "document" and its kind ("image", "pdf", ...)
 * under "document_type", the same names the upload sends.
 */
public class DocumentFile implements Serializable {

    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_PDF = "pdf";

    int id;
    String document;
    @SerializedName("document_type")
    String documentType;

    public int getId() {
        return id;
    }

    public String getDocument() {
        return document;
    }

    public String getDocumentType() {
        return documentType;
    }

    /**
     * The type decides; with no type, a URL ending in .pdf counts as a PDF.
     */
    public boolean isPdf() {
        if (documentType != null) {
            return documentType.equals(TYPE_PDF);
        }
        return document != null && document.toLowerCase().endsWith(".pdf");
    }
}
