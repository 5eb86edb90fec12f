package com.bravirel.archive;

import com.bravirel.markup.ObjectWrapper;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileDownloader extends SessionState
{

    public FileDownloader()
    {
        super(1, false);
        directory = new File(File.separator);
        label = "";
        blockSize = 100;
        delayMillis = 5L;
    }

    public void setActive(boolean flag)
    {
        active = flag;
    }

    @Override
    public synchronized void close()
    {
        super.close();
        try
        {
            output.close();
        }
        catch(Exception _ex) { }
    }

    public String getFileName()
    {
        return fileName;
    }

    public int getSize()
    {
        return size;
    }

    public int getWritten()
    {
        return written;
    }

    public String getLabel()
    {
        return label;
    }

    public File getDirectory()
    {
        return directory;
    }

    public void setLabel(String s)
    {
        label = s;
    }

    public void setDirectory(File file)
    {
        try
        {
            if(file.isDirectory())
                directory = file;
        }
        catch(ClassCastException classcastexception)
        {
            throw classcastexception;
        }
    }

    protected void download()
        throws IOException
    {
        boolean flag = ByteReader.flag;
        try
        {
            WriteRequest writerequest = new WriteRequest();
            writerequest.blockSize = blockSize;
            send(writerequest);
            StatusResponse statusresponse = (StatusResponse)receive();
            try
            {
                if(statusresponse.status != 1)
                    throw new IOException(errorMessages[1]);
            }
            catch(Exception exception1)
            {
                throw exception1;
            }
            ReadRequest readrequest = new ReadRequest();
            readrequest.name = label;
            readrequest.blockSize = blockSize;
            send(readrequest);
            InfoResponse inforesponse = (InfoResponse)receive();
            fileName = (new File(inforesponse.path)).getName();
            size = inforesponse.size;
            active = false;
            written = 0;
            // the listener decides whether the transfer is accepted via setActive
            listener.transferOffered(new ObjectWrapper(this));
            if(active)
            {
                StartRequest startrequest = new StartRequest();
                startrequest.mode = 1;
                startrequest.offset = 0;
                startrequest.blockSize = blockSize;
                send(startrequest);
                listener.transferStarted(new ObjectWrapper(this));
                output = new FileOutputStream(new File(directory, fileName));
                while(written < size) 
                {
                    Block block = receive();
                    try
                    {
                        if(flag)
                            break;
                        if(!flag && block.getType() == 6)
                        {
                            byte data[] = ((DataBlock)block).data;
                            if(written + data.length > size)
                                throw new IOException(errorMessages[0]);
                            output.write(data);
                            written += data.length;
                        } else
                        {
                            handleBlock(block);
                        }
                    }
                    catch(Exception exception3)
                    {
                        throw exception3;
                    }
                    try
                    {
                        Thread.sleep(delayMillis);
                    }
                    catch(Exception _ex) { }
                }
                listener.transferFinished(new ObjectWrapper(this));
                output.close();
            }
        }
        catch(ClassCastException _ex)
        {
            throw new IOException(errorMessages[2]);
        }
        close();
    }

    private boolean active;
    private File directory;
    private int size;
    private String fileName;
    private FileOutputStream output;
    private int written;
    private String label;
    private int blockSize;
    private long delayMillis;
    private static final String errorMessages[];

    // XOR-decoded message table
    static 
    {
        String s = "";
        char ac[] = s.toCharArray();
        int j = 0;
        int k = ac.length;
        if(k > 0)
        do
        {
            char c = ac[j];
            char c1;
            switch(j % 5)
            {
            case 0: // '\0'
                c1 = '?';
                break;

            case 1: // '\001'
                c1 = '\016';
                break;

            case 2: // '\002'
                c1 = '#';
                break;

            case 3: // '\003'
                c1 = 't';
                break;

            default:
                c1 = '\033';
                break;
            }
            ac[j] = (char)(c ^ c1);
            j++;
        } while(j < k);
        String s1 = (new String(ac)).intern();
        s = "";
        ac = s.toCharArray();
        j = 0;
        k = ac.length;
        if(k > 0)
        do
        {
            char c = ac[j];
            char c1;
            switch(j % 5)
            {
            case 0: // '\0'
                c1 = '?';
                break;

            case 1: // '\001'
                c1 = '\016';
                break;

            case 2: // '\002'
                c1 = '#';
                break;

            case 3: // '\003'
                c1 = 't';
                break;

            default:
                c1 = '\033';
                break;
            }
            ac[j] = (char)(c ^ c1);
            j++;
        } while(j < k);
        String s2 = (new String(ac)).intern();
        s = "";
        ac = s.toCharArray();
        j = 0;
        k = ac.length;
        if(k > 0)
        do
        {
            char c = ac[j];
            char c1;
            switch(j % 5)
            {
            case 0: // '\0'
                c1 = '?';
                break;

            case 1: // '\001'
                c1 = '\016';
                break;

            case 2: // '\002'
                c1 = '#';
                break;

            case 3: // '\003'
                c1 = 't';
                break;

            default:
                c1 = '\033';
                break;
            }
            ac[j] = (char)(c ^ c1);
            j++;
        } while(j < k);
        String s3 = (new String(ac)).intern();
        errorMessages = (new String[] {
            s1, s2, s3
        });
    }
}
