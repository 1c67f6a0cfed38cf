package com.garrevan.Ysanalysis;

import static com.garrevan.Ysanalysis.TransferTestSupport.*;
import static com.garrevan.Ysanalysis.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TransmissionFilesTest {

    @Test
    public void importedFilesAppearUnderTheirCategoriesAndHeadersToggle() throws Exception {
        AppCompatActivity activity = hostTransmission();
        RecyclerView list = binding(activity).recyclerFiles;
        waitFor(() -> rows(list).contains("图片 0"));

        binding(activity).cardImportFile.performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        ClipData picked = ClipData.newRawUri("", Uri.fromFile(tempFile("cat.jpg", new byte[10])));
        picked.addItem(new ClipData.Item(Uri.fromFile(tempFile("clip.mp4", new byte[20]))));
        picked.addItem(new ClipData.Item(Uri.fromFile(tempFile("notes.txt", "hi".getBytes()))));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);

        waitFor(() -> rows(list).equals(Arrays.asList("图片 1", "cat.jpg", "视频 1", "音频 0", "文档 1")));
        assertEquals("成功导入 3 个文件", ShadowToast.getTextOfLatestToast());

        row(list, "视频 1").performClick();
        waitFor(() -> rows(list).contains("clip.mp4"));
        row(list, "图片 1").performClick();
        waitFor(() -> !rows(list).contains("cat.jpg"));
        row(list, "音频 0").performClick();
        waitFor(() -> rows(list).equals(Arrays.asList("图片 1", "视频 1", "clip.mp4", "音频 0", "暂无该分类文件", "文档 1")));
    }
}
