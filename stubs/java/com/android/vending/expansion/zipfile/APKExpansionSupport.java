// Stand-in for the APK Expansion Zip Library's APKExpansionSupport (not served as a jar here): opens
// the main and patch .obb files of the given versions in the app's obb folder, null if there is none.
package com.android.vending.expansion.zipfile;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class APKExpansionSupport {
    public static ZipResourceFile getAPKExpansionZipFile(Context context, int mainVersion, int patchVersion) throws IOException {
        List<File> files = new ArrayList<>();
        String[] names = {"main." + mainVersion, "patch." + patchVersion};
        for (String name : names) {
            File file = new File(context.getObbDir(), name + "." + context.getPackageName() + ".obb");
            if (file.isFile())
                files.add(file);
        }
        return files.isEmpty() ? null : new ZipResourceFile(files);
    }
}
