/*
 * Helpers for the file selector's screens: one lists the storage roots that can be browsed, the
 * other picks a row icon from a file's extension. The four extension lists are checked against a
 * lowercased extension, so every entry in them must be lowercase.
 */
package com.mimelor.widget.fileselector;

import android.os.Environment;
import android.widget.ImageView;

import com.mimelor.widget.R;
import com.mimelor.widget.fileselector.bean.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileSelectCommonUtil
{
    private static final List<String> IMAGE_EXT = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    
    private static final List<String> VIDEO_EXT = Arrays.asList("mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv");
    
    private static final List<String> AUDIO_EXT = Arrays.asList("mp3", "wav", "amr", "aac", "m4a", "ogg", "flac");
    
    private static final List<String> DOC_EXT =
            Arrays.asList("txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "wps");
    
    /**
     * Storage roots: the primary external storage, then the other volumes mounted under /storage
     * (SD cards, USB drives).
     */
    public static List<String> getExtSDCardPaths()
    {
        List<String> paths = new ArrayList<String>();
        // The primary storage is always the first entry.
        paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        // listFiles returns null when /storage cannot be listed. The result then holds only the
        // primary path.
        File[] volumes = new File("/storage").listFiles();
        if (volumes != null)
        {
            for (File f : volumes)
            {
                // "emulated" holds the primary storage, "self" links to it
                if (!"emulated".equals(f.getName()) && !"self".equals(f.getName()) && f.canRead())
                    paths.add(f.getAbsolutePath());
            }
        }
        return paths;
    }
    
    /**
     * Icon by the file's extension; a directory gets the storage icon.
     */
    public static void setFileTypeIcon(FileProvider fp, ImageView iv)
    {
        String name = fp.getName();
        // The extension is the text after the last dot, lowercased; "Photo.JPG" gives "jpg". A
        // name with no dot is compared whole, so "README" becomes "readme" and gets the unknown
        // icon.
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        int resId;
        // The directory check comes first, so a folder named "holiday.jpg" still gets the storage
        // icon.
        if (fp.file.isDirectory())
            resId = R.drawable.exb_local_file_micro_sd_memory;
        else if (IMAGE_EXT.contains(ext))
            resId = R.drawable.exb_local_file_image;
        else if (VIDEO_EXT.contains(ext))
            resId = R.drawable.exb_local_file_video;
        else if (AUDIO_EXT.contains(ext))
            resId = R.drawable.exb_local_file_music;
        else if (DOC_EXT.contains(ext))
            resId = R.drawable.exb_local_file_icon_doc;
        else
            resId = R.drawable.exb_local_file_icon_unknow;
        iv.setImageResource(resId);
    }
}
