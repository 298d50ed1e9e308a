package monitor.kmv.multinotes.SyncData;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * Thin layer over the Drive v3 client for SyncWorker. Every file lives under the app folder,
 * whose id SyncWorker resolves first and keeps in appFolderId.
 */
public class GoogleDriveHelper {
    private final Drive mDriveService;
    String appFolderId;

    public GoogleDriveHelper(Drive driveService) {
        mDriveService = driveService;
    }

    public FileList getFileList(String query, String fields) throws IOException {
        return mDriveService.files().list().setQ(query).setSpaces("drive").setFields(fields).execute();
    }

    /**
     * The text content of a file, or null when it can't be read.
     */
    public String getFileContent(String fileId) throws IOException {
        try (InputStream is = mDriveService.files().get(fileId).executeMediaAsInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            is.transferTo(out);
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Creates a text file (or, with null content, a folder) and returns its id. A null parent
     * puts it in the root.
     */
    public String createFile(String parentId, String name, String mimeType, String content) throws IOException {
        File metadata = new File().setName(name).setMimeType(mimeType);
        if (parentId != null) metadata.setParents(Collections.singletonList(parentId));
        Drive.Files.Create create = content == null ? mDriveService.files().create(metadata)
                : mDriveService.files().create(metadata, ByteArrayContent.fromString(mimeType, content));
        if (content != null) create.getMediaHttpUploader().setDirectUploadEnabled(true);
        return create.setFields("id").execute().getId();
    }

    public void updateFile(String fileId, String content) throws IOException {
        Drive.Files.Update update = mDriveService.files().update(fileId, null,
                ByteArrayContent.fromString("text/plain", content));
        update.getMediaHttpUploader().setDirectUploadEnabled(true);
        update.execute();
    }

    public void deleteFile(String fileId) throws IOException {
        mDriveService.files().delete(fileId).execute();
    }

    /**
     * The file's metadata, or null when it is gone.
     */
    public File getFile(String fileId) {
        try {
            File file = mDriveService.files().get(fileId).setFields("id, name, trashed").execute();
            return Boolean.TRUE.equals(file.getTrashed()) ? null : file;
        } catch (IOException e) {
            return null;
        }
    }

    public String createFileFromStream(String parentId, String name, String mimeType, String localFilePath) throws IOException {
        File metadata = new File().setName(name).setMimeType(mimeType)
                .setParents(Collections.singletonList(parentId));
        Drive.Files.Create create = mDriveService.files().create(metadata,
                new FileContent(mimeType, new java.io.File(localFilePath)));
        create.getMediaHttpUploader().setDirectUploadEnabled(true);
        return create.setFields("id").execute().getId();
    }

    public void getFileContentStream(String fileId, java.io.File dest) throws IOException {
        try (OutputStream out = new FileOutputStream(dest)) {
            mDriveService.files().get(fileId).executeMediaAndDownloadTo(out);
        }
    }

    /**
     * The id of the first file with this name and type in the parent, or null.
     */
    public String searchFile(String parentId, String name, String mimeType) throws IOException {
        String query = String.format("'%s' in parents and name='%s' and mimeType='%s' and trashed=false",
                parentId, name, mimeType);
        FileList list = getFileList(query, "files(id)");
        return list.getFiles() == null || list.getFiles().isEmpty() ? null : list.getFiles().get(0).getId();
    }

    /**
     * Moves the file from one parent folder to another.
     */
    public void moveFile(String fileId, String newParentId, String oldParentId) throws IOException {
        mDriveService.files().update(fileId, null)
                .setAddParents(newParentId)
                .setRemoveParents(oldParentId)
                .setFields("id, parents")
                .execute();
    }

    public void deleteAppFolder() throws IOException {
        deleteFile(appFolderId);
    }
}
