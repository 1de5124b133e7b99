/*
 * Holds the output stream behind one negative write handle.
 */
package com.telneza.SimpleGame;

import java.io.FileOutputStream;

class WriteFilesInfo {
    public FileOutputStream m_file;

    WriteFilesInfo(FileOutputStream f) {
        m_file = f;
    }
}
