/*
 * Read-handle state: the open stream, its size at open, and its name for reopening.
 */
package com.telneza.SimpleGame;

import java.io.InputStream;

class ReadFilesInfo {
    public InputStream m_file;
    public int m_size;
    public String m_fileName;

    ReadFilesInfo(InputStream f, int size,String fileName) {
        m_file = f;
        m_size = size;
        m_fileName = fileName;
    }
}
