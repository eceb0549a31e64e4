/*
 * Writes five bytes to a file in the app's external pictures folder, turns it into a content Uri
 * through FileProvider, and checks that FilePathResolver.getPath yields a path ending in .jpg
 * whose file holds the same bytes.
 */
package com.norbeto.android.hirustar.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.norbeto.android.hirustar.Await;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilePathResolverTest {

    @Test
    public void contentUriResolvesToAFileWithTheSameBytesAndAnImageExtension() throws Exception {
        Await.resetFileProviderPaths();
        Context context = RuntimeEnvironment.getApplication();
        File picture = new File(context.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), "pick.jpg");
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        Files.write(picture.toPath(), bytes);
        // The authority is the package name plus .provider; getUriForFile fails unless a provider
        // with that authority declares a path covering the file.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", picture);

        String path = FilePathResolver.getPath(context, uri);

        // The path is the assertion message, so a failure shows what was returned.
        assertTrue(path, path.endsWith(".jpg"));
        assertArrayEquals(bytes, Files.readAllBytes(new File(path).toPath()));
    }
}
