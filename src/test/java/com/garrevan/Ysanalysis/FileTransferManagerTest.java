/*
 * Exercises the transfer file store through its singleton: imports land in one directory under
 * unique names, renames keep the stored extension and refuse clashes, and text reads detect each
 * file's encoding so a save can write the same charset back. Oversized and missing files are
 * refused with a user-facing message instead of being read.
 */
package com.garrevan.Ysanalysis;

import static com.garrevan.Ysanalysis.TransferTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garrevan.Ysanalysis.data.model.TextFileContent;
import com.garrevan.Ysanalysis.data.model.TransferFile;
import com.garrevan.Ysanalysis.service.FileActionResult;
import com.garrevan.Ysanalysis.service.FileTransferManager;
import com.garrevan.Ysanalysis.service.TextFileOperationException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileTransferManagerTest {

    private final FileTransferManager store = FileTransferManager.getInstance(context());

    @Test
    public void receivedNamesStayInTheStoreAreNumberedOnClashAndRenameKeepsTheExtension() throws Exception {
        TransferFile first = addFile("a.txt", "1");
        TransferFile second = addFile("a.txt", "2");
        // The upload name climbs two directories, but only its last segment is kept, so the file
        // ends up in the same directory as the first one.
        TransferFile escaped = store.importUploadedFile(tempFile("upload", new byte[1]), "../../evil.txt");
        assertEquals("a (1).txt", second.getName());
        assertEquals("evil.txt", escaped.getName());
        assertEquals(first.getFile().getParentFile(), escaped.getFile().getParentFile());

        // A bare "a" takes the kept extension and becomes "a.txt", which the first file already
        // holds, so the rename fails with the duplicate-name message instead of being numbered.
        FileActionResult clash = store.renameFile(second, "a");
        assertEquals(FileActionResult.Status.FAILED, clash.getStatus());
        assertEquals("已存在同名文件", clash.getMessage());
        // The old extension is kept even when the new name carries its own, so "b.exe" is stored
        // as "b.exe.txt".
        assertTrue(store.renameFile(second, "b.exe").isSuccess());
        List<String> names = new ArrayList<>();
        for (TransferFile file : store.getAllFiles()) {
            names.add(file.getName());
        }
        assertEquals(3, names.size());
        assertTrue(names.contains("a.txt") && names.contains("b.exe.txt") && names.contains("evil.txt"));
    }

    @Test
    public void textFilesKeepTheirEncodingAndUnreadableOrOversizedOnesAreRefused() throws Exception {
        Charset gbk = Charset.forName("GBK");
        TransferFile chinese = store.importUploadedFile(tempFile("g", "中文字幕".getBytes(gbk)), "g.txt");
        TextFileContent content = store.readTextFile(chinese);
        assertEquals("中文字幕", content.getContent());
        // Passing back the charset name the read reported makes the save write GBK bytes, which
        // the byte comparison below checks.
        store.saveTextFile(chinese, "新的内容", content.getCharsetName());
        assertArrayEquals("新的内容".getBytes(gbk), Files.readAllBytes(chinese.getFile().toPath()));

        // The first three bytes are the UTF-8 byte order mark; the read drops it and returns only
        // the text after it.
        TransferFile bom = store.importUploadedFile(tempFile("b", new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'o', 'k'}), "b.srt");
        assertEquals("ok", store.readTextFile(bom).getContent());

        // 2,097,153 zero bytes, one past 2 MB, which is enough to be refused.
        TransferFile huge = store.importUploadedFile(tempFile("h", new byte[2 * 1024 * 1024 + 1]), "h.txt");
        assertRefused(huge, "文件超过 2 MB，暂不支持内置编辑");
        TransferFile missing = new TransferFile();
        missing.setFilePath(new File(context().getFilesDir(), "gone.txt").getPath());
        assertRefused(missing, "文件不存在或已被删除");
    }

    /**
     * Passes only if the read throws TextFileOperationException with exactly this message; a read
     * that succeeds fails the test and reports the path.
     */
    private void assertRefused(TransferFile file, String message) {
        try {
            store.readTextFile(file);
            fail("read " + file.getFilePath());
        } catch (TextFileOperationException e) {
            assertEquals(message, e.getUserMessage());
        }
    }
}
