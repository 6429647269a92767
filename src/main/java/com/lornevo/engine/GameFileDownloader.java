/*
 * Downloads a zip archive into the game folder on a background thread, unpacks it there, and
 * reports each outcome back to native code. downloadGameFile starts a thread that runs doDownload.
 * doDownload checks and updates a list file of already-fetched sources through LoadFilesBaseData,
 * calls downloadFile to fetch and unzip, and queues one Response. Responses wait in sWaitResponses
 * until Update drains it, calling onDownloadComplete or onDownloadError with the caller's handler
 * id.
 */
package com.lornevo.engine;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class GameFileDownloader
{
    public static final String TAG = "GameFileDownloader";
    
    /**
     * Responses that are finished but not yet delivered. Download threads fill it and Update
     * empties it, each time under this list's own lock.
     */
    private static volatile ArrayList<Response> sWaitResponses = new ArrayList<Response>();
    /**
     * Shared reader and writer of the list file. The first constructor call creates it, and
     * doDownload locks it around each use.
     */
    static LoadFilesBaseData sLoadFilesBaseData = null;
    
    /**
     * Outcome of one download: the handler id to report back, whether it failed, and the message.
     * doDownload starts it as an error and clears the flag only on success or when the source is
     * already listed.
     */
    class Response
    {
        public long handlerId = 0;
        public String errorMessage;
        public boolean isError = false;
    }

    static native void onDownloadComplete(long handlerId);

    static native void onDownloadError(long handlerId, String errorMessage);

    /**
     * Delivers and removes every queued response, walking from the end so that removing index i
     * never shifts entries not yet visited. A batch queued as A, B, C is therefore reported as C,
     * B, A. The native callbacks run on whichever thread calls this, while the lock is held.
     */
    public static void Update()
    {
        synchronized (sWaitResponses)
        {
            for (int i = sWaitResponses.size() - 1; i >= 0; --i)
            {
                if (sWaitResponses.get(i).isError)
                {
                    onDownloadError(sWaitResponses.get(i).handlerId, sWaitResponses.get(i).errorMessage);
                }
                else
                {
                    onDownloadComplete(sWaitResponses.get(i).handlerId);
                }
                sWaitResponses.remove(i);
            }
        }
    }
    
    /**
     * Only makes sure the shared list helper exists; the instance itself holds no state.
     */
    public GameFileDownloader()
    {
        if (sLoadFilesBaseData == null)
        {
            sLoadFilesBaseData = new LoadFilesBaseData();
        }
    }
    
    /**
     * Returns at once. The download runs on a new thread, which then calls Update itself, so the
     * result is delivered without waiting for another caller.
     */
    public void downloadGameFile(final Context aContext, final long aHandlerId, final String aBaseUrl, final String aFileName, final boolean aForce)
    {
        Thread aThread = new Thread(new Runnable()
        {
            public void run()
            {
                
                doDownload(aContext, aHandlerId, aBaseUrl, aFileName, aForce);
                
                Update();
            }
        });
        aThread.start();
    }

    /**
     * Queues exactly one Response per call. It is queued in the early return when the source is
     * already listed, and otherwise in the finally block, whatever happens in between.
     */
    private void doDownload(Context aContext, long aHandlerId, String aBaseUrl, String aFileName, boolean aForce)
    {

        File aFile = null;
    
        Response aResponse = new Response();
        aResponse.handlerId = aHandlerId;
        aResponse.isError = true;
        
        // Key for the loaded files list: every character of the URL shifted by one
        String dataBaseFileName = aBaseUrl + aFileName;
        // For example, the name "ab1" becomes the key "bc2". The list file stores and compares
        // this key, not the URL.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < dataBaseFileName.length(); i++)
        {
            sb.append((char) (dataBaseFileName.charAt(i) + 1));
        }
        dataBaseFileName = sb.toString();
        
        Log.e(TAG, "dataBaseFileName = [" + dataBaseFileName + "]");
    
        // Without force, a listed key counts as success, and no network or file work is done.
        if (!aForce)
        {
            synchronized(sLoadFilesBaseData)
            {
                if (sLoadFilesBaseData.IsFileLoaded(dataBaseFileName))
                {
                    aResponse.isError = false;
                    
                    Log.e(TAG, "FILE ALREADY LOADED");
            
                    synchronized(sWaitResponses)
                    {
                        sWaitResponses.add(aResponse);
                    }

                    return;
                }
            }
        }
        
        Log.e(TAG, "doDownload after forced check");
        
        try
        {
            Log.e(TAG, "doDownload try step 1");
            
            File aDir = new File(Tools.GetSdCardGameFolder());
            if (!aDir.exists())
            {
                Log.e(TAG, "doDownload before mkdirs");

                aDir.mkdirs();
            }
    
            Log.e(TAG, "doDownload after sdDirectory check");
    
            // The archive path is the game folder string with the file name appended directly; no
            // separator is added here.
            aFile = new File(Tools.GetSdCardGameFolder() + aFileName);
    
            Log.e(TAG, "doDownload after new file");

            // Fetches the archive and unpacks it into aDir. Any exception thrown here skips both
            // the success flag and the list update below.
            downloadFile(aBaseUrl + aFileName, aFile, "zip", aDir, aForce);
            
            Log.e(TAG, "doDownload after download File");
    
            aResponse.isError = false;
            
            // The key is recorded only after a successful fetch and unzip, so a failed download is
            // tried again next time even without force.
            synchronized(sLoadFilesBaseData)
            {
                sLoadFilesBaseData.OnFileLoaded(dataBaseFileName);
            }

            Log.e(TAG, "doDownload end of try statement");
    
        }
        catch (Exception e)
        {
            Log.e(TAG, "GameFileDownloader error: " + e.getMessage());
            
            aResponse.isError = true;
            aResponse.errorMessage = e.getMessage();
        }
        finally
        {
            // Deletes the downloaded archive even on failure. downloadFile already deletes it
            // after a successful unzip, so this mostly removes files left by a failed fetch or
            // unzip.
            if (aFile != null)
            {
                try
                {
                    aFile.delete();
                }
                catch(Exception e)
                {}
            }
            
            synchronized(sWaitResponses)
            {
                sWaitResponses.add(aResponse);
            }
        }
    }
    
    /**
     * Writes the response body of url to dest. For type zip it then unpacks dest into folder and
     * deletes it. When dest already exists and aForce is false, nothing is fetched or unpacked.
     * Exceptions from the fetch are logged and rethrown so that the caller records an error.
     */
    public void downloadFile(String url, File dest, String type, File folder, boolean aForce) throws Exception
    {
        // Force https on all connections
        url = url.replace("http://", "https://");
        Log.e(TAG, "Download " + url + " -> " + dest + " type: " + type + " folder=" + folder + " force:" + aForce);
        
        if (dest.exists() && !aForce)
            Log.e(TAG, "Not fetching " + dest + " already exists.");
        else {
            if (aForce) Log.d(TAG, "Forcing download!");
            Log.e(TAG, "Download before WebDownload (new to be sure)");
            WebDownload wd = new WebDownload(url);
            Log.e(TAG, "Download before doGet");
            
            try
            {
                FileOutputStream outputStream = new FileOutputStream(dest);
                Log.e(TAG, "before wd.doGet stream created");
                
                // The second argument is true only when type is gzip. doDownload passes zip, so it
                // is false on that path.
                wd.doGet(outputStream, type.equalsIgnoreCase("gzip"));
            }
            catch(Exception e)
            {
                Log.e(TAG, "wd.doGet call exception + " + e.toString());
                throw e;
            }

            

            Log.e(TAG, "Download after WebDownload");
            
            if (type.equalsIgnoreCase("zip")) {
                if (folder == null)
                    throw new Exception("Invalid destination folder for ZIP " + dest);
                // mkdirs is attempted only when the folder is missing, and a failed attempt stops
                // the method before unzipping.
                if (!folder.exists() && !folder.mkdirs())
                    throw new IOException("Unable to create local folder " + folder);
                Log.e(TAG, "Download before Tools.unzip");
                Tools.unzip(new FileInputStream(dest), folder);
                
                Log.e(TAG, "Download after Tools.unzip");
                
                // clean up ZIP
                dest.delete();
            }
        }
    }
    
    /**
     * Static entry point that uses MainActivity.instance as the context. Creating the downloader
     * also creates the shared list helper on first use.
     */
    static void DownloadFile(long aHandlerId, String aBaseUrl, String aFileName, boolean aForce)
    {
        Log.e(TAG, "DownloadFile");
        
        GameFileDownloader aDownloader = new GameFileDownloader();
        
        aDownloader.downloadGameFile(MainActivity.instance, aHandlerId, aBaseUrl, aFileName, aForce);
    }
    
    /**
     * Keeps the already-fetched source keys in a text file in the game folder, one line per key.
     * No copy is held in memory, so every query reads the file again.
     */
    class LoadFilesBaseData
    {
        private String loadFilesListFileName = Tools.GetSdCardGameFolder() + "/load_list_bd.info";
    
        public LoadFilesBaseData() {}
    
        /**
         * Scans line by line for an exact match with aFilename. A missing file, no match or a read
         * error all give false.
         */
        public Boolean IsFileLoaded(String aFilename)
        {
            Boolean res = false;
            String aStr;
        
            File listFile = new File(loadFilesListFileName);
        
            if (listFile.exists() == false) return res;
        
            try
            {
                BufferedReader in;
                in = new BufferedReader(new FileReader(listFile));
                while ((aStr = in.readLine()) != null)
                {
                    Log.e(TAG, "readed = [" + aStr + "] ["+ aFilename + "]");
                    
                    if (aStr.equals(aFilename))
                    {
                        Log.e(TAG, "equals");
                        
                        res = true;
                        break;
                    }
                    else
                    {
                        Log.e(TAG, "NOT equals");
                    }
                }
                in.close();
            
            }
            catch (IOException e)
            {
                res = false;
            }
        
            return res;
        }

        /**
         * Appends the key as a new line unless it is already listed, so repeated successes do not
         * grow the file. Write errors are ignored; the only effect is that the source will be
         * fetched again later.
         */
        public void OnFileLoaded(String aFilename)
        {
            if (IsFileLoaded(aFilename) == true) return;
        
            try
            {
                FileWriter fWriter = new FileWriter(loadFilesListFileName, true);
                BufferedWriter writer = new BufferedWriter(fWriter);
                writer.append(aFilename);
                writer.newLine();
                writer.close();
            
            }
            catch (Exception e) { }
        }
    }
}
