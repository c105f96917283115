package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import org.junit.Test;

/** The filter server's image is stored for the filters screen; the share temp file is removed. */
public class FileUtilsTest {
  @Test public void savesTheResponseAndDeletesByPath() throws Exception {
    byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
    assertTrue(FileUtils.saveFile(ResponseBody.create(MediaType.parse("image/png"), png)));
    File saved = new File(System.getProperty("java.io.tmpdir"), FileUtils.SAVED_IMAGE_NAME);
    assertArrayEquals(png, Files.readAllBytes(saved.toPath()));
    assertTrue(FileUtils.deleteFile(saved.getPath()));
    assertFalse(saved.exists());
    assertFalse(FileUtils.deleteFile(null));
  }
}
