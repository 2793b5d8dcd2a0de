/*
 * Copies one file to another under a chosen overwrite policy, and reads a text file into an array
 * of lines. copy looks at the destination first: it creates missing parent directories, then,
 * depending on whether the target is absent, a writable file, a read-only file or a directory, it
 * either skips, asks the user, throws, or hands off to copyFile. copyFile streams the bytes and
 * checks that the count written matches the source length. readFileToArray hands back whatever
 * lines it managed to read, even after an error.
 */
package com.norrolor.detorres.fileman;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;

public class FileUtil {
    public static final int COPY_MODE_OVERWRITE = 1;
    public static final int COPY_MODE_DONT_OVERWRITE = 2;
    public static final int COPY_MODE_PROMPT_OVERWRITE = 3;

    private FileUtil() {}
    
    /**
     * Only modes 2 and 3 are tested, so mode 1 or any other value overwrites an existing writable
     * file.
     */
    public static void copy(File srcFile, File dstFile, int mode) throws FileNotFoundException, IOException {
    	
        // The parent comes from the absolute file, so a bare relative name such as "out.txt"
        // resolves to the working directory instead of a null parent.
        if (!dstFile.getAbsoluteFile().getParentFile().exists()) {
            boolean mkdirsSucceeded = dstFile.getAbsoluteFile().getParentFile().mkdirs();
            if (!mkdirsSucceeded)
                throw new RuntimeException("could not create directories: " + dstFile.getParent());
        }
        // An existing read-only file is skipped silently in every mode, with no message and no
        // exception.
        if (dstFile.exists() && dstFile.isFile() && !dstFile.canWrite())
            return;
        if (dstFile.exists() && dstFile.isFile() && dstFile.canWrite()) {
            if (mode == COPY_MODE_DONT_OVERWRITE) {
                System.out.println("File exists: " + dstFile);
                return;
            } else if (mode == COPY_MODE_PROMPT_OVERWRITE) {
                StringBuffer buffer = new StringBuffer();
                buffer.append("The destination file exists.\n");
                buffer.append("Do you want to replace the existing file:\n");
                buffer.append("  name: " + dstFile.getAbsolutePath()).append("\n");
                buffer.append("  modified: " + DateFormat.getDateTimeInstance().format(new Date(dstFile.lastModified())) + "\n");
                buffer.append("  size: " + dstFile.length() + "\n");
                buffer.append("with the new file:\n");
                buffer.append("  name: " + srcFile.getAbsolutePath()).append("\n");
                buffer.append("  modified: " + DateFormat.getDateTimeInstance().format(new Date(srcFile.lastModified())) + "\n");
                buffer.append("  size: " + srcFile.length() + "\n");
                // Only an explicit Yes goes ahead; No and closing the dialog (CLOSED_OPTION) abort.
                int option = JOptionPane.showConfirmDialog(null, buffer.toString(), "Overwrite file?", JOptionPane.YES_NO_OPTION);
                if (option != JOptionPane.YES_OPTION) {
                    System.out.println("Overwrite aborted: " + dstFile);
                    return;
                }
            }
            // Reached in overwrite mode, with any unrecognised mode, or after a Yes answer.
            copyFile(srcFile, dstFile);
        } else if (dstFile.exists() && dstFile.isDirectory()) {
            throw new RuntimeException("destination 'file' exists, and it's a directory: " + dstFile);
        } else if (!dstFile.exists()) {
            copyFile(srcFile, dstFile);
        }
    }
    
    /**
     * Copies in 8192-byte chunks and counts the bytes. A 20000-byte source, for example, might
     * read 8192, 8192 and 3616 bytes. A count different from srcFile.length() throws IOException
     * and leaves the partly written destination in place.
     */
    private static void copyFile(File srcFile, File dstFile) throws FileNotFoundException, IOException {
        FileInputStream fistream;
        FileOutputStream fostream;
        BufferedInputStream bistream = null;
        BufferedOutputStream bostream = null;
        try {
            fistream = new FileInputStream(srcFile);
            bistream = new BufferedInputStream(fistream);
            fostream = new FileOutputStream(dstFile);
            bostream = new BufferedOutputStream(fostream);
            byte[] buffer = new byte[8192];
            long copied = 0;
            int read = 0;
            // read returns -1 at end of stream, which ends the loop.
            while ((read = bistream.read(buffer)) > 0) {
                bostream.write(buffer, 0, read);
                copied += read;
            }
            bostream.flush();
            if (copied != srcFile.length())
                throw new IOException("failed to copy whole file, " + copied + " of " + srcFile.length() + " bytes copied");
        } finally {
            // The last buffered bytes were flushed above, so close failures are only printed.
            if (bistream != null)
                try {
                    bistream.close();
                } catch (IOException e) {
                    System.out.println(e);
                }
            if (bostream != null)
                try {
                    bostream.close();
                } catch (IOException e) {
                    System.out.println(e);
                }
        }
    }
    
    /**
     * Lines come back without their terminators. If the file is missing or a read fails, the stack
     * trace is printed and the lines read so far are returned. The result is never null, only
     * possibly empty.
     */
    public static String[] readFileToArray(File file) {
    	BufferedReader breader = null;
    	List buffer = new ArrayList();
    	
    	try {
			FileReader freader = new FileReader(file);
			
			breader = new BufferedReader(freader);
	
			String line;
			
			while ((line = breader.readLine())!=null){
			
				buffer.add(line);
				
			}
			
			// The list is raw, so toArray needs the cast.
			return (String[])buffer.toArray(new String[]{});
						
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return (String[])buffer.toArray(new String[]{});
		} catch (IOException e) {
			e.printStackTrace();
			return (String[])buffer.toArray(new String[]{});
		}finally{
		
			try {
				if(breader != null)
				breader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

  	
    }
    
    
}
