package com.norrolor.detorres.fileman;

import java.io.File;

/**
 * Creates a pair of files to represent possible differences.
 *
 */
public class FilePair
{
    /**
     * Values are read once at construction and do not follow later changes to the file on disk.
     */
    public class FileData
    {
        public File file;

        public String path;

        public long length;

        public boolean isFile;

        public long lastModified;
    }

    public FileData fileA = new FileData();
    public FileData fileB = new FileData();

    /**
     * Starts false; nothing in this class sets it.
     */
    public boolean filesDiffer = false;

    /**
     * Creates a new FilePair object using two file names.
     *
     * @param file1 The first file.
     * @param file2 The second file.
     */
    public FilePair(String file1, String file2)
    {
        this(new File(file1), new File(file2));
    }

    /**
     * Creates a new FilePair object using two File references.
     *
     * @param fileA The first file.
     * @param fileB The second file.
     */
    public FilePair(File fileA, File fileB)
    {
        this.fileA.file = fileA;
        this.fileB.file = fileB;

        // A null file leaves path null and the numbers at zero or false. A missing file gives zero
        // length and zero lastModified.
        if (fileA != null)
        {
            this.fileA.path = fileA.getAbsolutePath();
            this.fileA.length = fileA.length();
            this.fileA.isFile = fileA.isFile();
            this.fileA.lastModified = fileA.lastModified();
        }

        if (fileB != null)
        {
            this.fileB.path = fileB.getAbsolutePath();
            this.fileB.length = fileB.length();
            this.fileB.isFile = fileB.isFile();
            this.fileB.lastModified = fileB.lastModified();
        }
    }
}
