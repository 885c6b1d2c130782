package com.mimelor.widget.fileselector.bean;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A file of the selector. Two providers of the same path are equal, so the selection can be
 * looked up with contains and remove.
 */
public class FileProvider implements Serializable
{
    public File file;
    
    public String getName()
    {
        return file.getName();
    }
    
    /**
     * Last modification time, e.g. "2024-05-01 13:45"; Java's File has no creation time.
     */
    public String getCreateDate()
    {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(file.lastModified()));
    }
    
    @Override
    public boolean equals(Object o)
    {
        return o instanceof FileProvider && file.getPath().equals(((FileProvider)o).file.getPath());
    }
    
    @Override
    public int hashCode()
    {
        return file.getPath().hashCode();
    }
}
