package in.torvarex.thegooddoctor_doctorapp.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Blocking HTTP download. Run it off the main thread, since Android rejects network calls there.
 */
public class FileDownloader {
    private static final int  MEGABYTE = 1024 * 1024;

    /**
     * The destination file is created or overwritten. Errors are only printed; a download that
     * fails leaves no file, which is how callers tell.
     */
    public static void downloadFile(String fileUrl, File destination) {
        try {
            URL url = new URL(fileUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();

            try (InputStream inputStream = urlConnection.getInputStream();
                 FileOutputStream fileOutputStream = new FileOutputStream(destination)) {
                byte[] buffer = new byte[MEGABYTE];
                int bufferLength = 0;
                // read returns -1 at the end of the stream. Each pass copies up to one MEGABYTE chunk.
                while((bufferLength = inputStream.read(buffer))>0 ){
                    fileOutputStream.write(buffer, 0, bufferLength);
                }
            } finally {
                urlConnection.disconnect();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // A partial file is not kept.
            destination.delete();
        }
    }
}
