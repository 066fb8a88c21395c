/*
 * Finds the device's storage roots once at construction, then on each scan call walks every root
 * breadth-first to collect audio files. findStorageRoots reads the mount table, filters and merges
 * candidate mount points, and its result becomes roots. scan resets files, walks each root through
 * scanDirectory and listChildren, and writes each root's file count into indexCounts at the same
 * index as in roots. foundInCurrentRoot is shared by scan and scanDirectory, so a count is
 * per-root only because scan resets it before each root.
 */
package com.belrano.djmixer;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class MediaScanner {
    Context context;
    MediaDatabase database;
    /**
     * Set true only by a scan that ran with external storage mounted and collected at least one
     * file; each scan resets it first.
     */
    public boolean found = false;

    public ArrayList<String> roots;
    /**
     * Holds one count per entry of roots, in the same order; the constructor seeds zeros and each
     * scan run with storage mounted overwrites every slot.
     */
    public ArrayList<Integer> indexCounts = new ArrayList<Integer>();

    /**
     * Reset by scan before each root and incremented by scanDirectory for every file it collects.
     */
    private int foundInCurrentRoot = 0;
    /**
     * Filled in root order, and within a root in breadth-first order; cleared at the start of each
     * scan.
     */
    public ArrayList<ScanFile> files = new ArrayList<ScanFile>();

    //accepts visible directories without .nomedia and audio files
    private FileFilter mediaFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            boolean accepted = false;
            try {
                if (file.isDirectory()) {
                    if (file.getName().charAt(0) != '.' && !new File(file.getAbsolutePath() + "/.nomedia").exists()) {
                        accepted = true;
                    }
                } else if (isAudioExtension(getExtension(file.getAbsolutePath()))) {
                    accepted = true;
                }
            } catch (Exception e) {}
            return accepted;
        }
    };

    /**
     * Compared with equals against the text after the last dot, so matching is case-sensitive:
     * "song.mp3" qualifies but "SONG.MP3" does not.
     */
    public static final String[] AUDIO_EXTENSIONS = {
            "au", "aiff", "aac", "ac3", "amr", "ape", "flac", "m4a", "mp1", "mp2", "mp3", "mpc", "ogg", "opus", "ra", "tta", "voc", "wav", };

    public MediaScanner(Context context, MediaDatabase database){
        this.context = context;
        this.database = database;

        // Roots are fixed here; scan never looks for new mount points.
        roots = this.findStorageRoots();
        indexCounts.clear();
        // One zero per root gives scan a slot to set for every rootIndex.
        for(int i=0;i<roots.size();i++){
            indexCounts.add(0);
            System.out.println("MediaScan- Sdcards: index:" + i + " path:" + roots.get(i));
        }
    }

    public void scan(){

        // Both results are reset before the mount check, so unmounted storage leaves files empty
        // and found false, while indexCounts keeps the counts of the previous scan.
        files.clear();
        found = false;

        long millisStart = System.currentTimeMillis();

        System.out.println("MediaScan- Finding Media Started " + millisStart);

        if(Environment.getExternalStorageState(). equals(Environment.MEDIA_MOUNTED)) {

            for(int rootIndex=0;rootIndex<roots.size();rootIndex++){
                foundInCurrentRoot=0;
                // listChildren fills name and directory only for children, so the root's fields
                // are set here.
                ScanFile parent = new ScanFile(roots.get(rootIndex));

                // A root that no longer exists still gets a count of 0 written at the end of this
                // iteration.
                if(parent.exists()) {
                    parent.name = parent.getName();
                    parent.directory = true;
                    this.scanDirectory(parent);
                }
                indexCounts.set(rootIndex, foundInCurrentRoot);
            }

            //check if any files were found
            if(files.size()>0){
                found = true;
            }
        }

        long millisEnd = System.currentTimeMillis();

        System.out.println("MediaScan- Finding Media Finished " + millisEnd + " in " + (millisEnd-millisStart)/1000.0f + " sec" + " Success:" + found + " Found files:" + files.size());

    }
    /**
     * Walks the tree breadth-first, using the list as a queue: directories are appended at the end
     * and taken from the front. The parent itself is never added to files; every audio file below
     * it is appended to files and counted in foundInCurrentRoot, which this method never resets.
     */
    public void scanDirectory(ScanFile parent) {
        ArrayList<ScanFile> directories = new ArrayList<ScanFile>();

        ScanFile currentDirectory = null;
        ArrayList<ScanFile> children = null;
        ScanFile child = null;

        directories.add(parent);

        while(directories.size()>0) {
            currentDirectory = directories.get(0);
            directories.remove(0);

            // Filtering happens in listChildren, so hidden entries, .nomedia directories and
            // non-audio files never reach the queue or files.
            children = listChildren(currentDirectory);
            for(int k=0;k<children.size();k++){
                child = children.get(k);

                if(child.directory){
                    directories.add(child);
                }
                else {
                    files.add(child);
                    foundInCurrentRoot++;
                }
            }
        }
    }




    /**
     * Lists one directory and keeps, as ScanFile objects, its visible subdirectories without a
     * .nomedia file and its files with an audio extension. If list returns null, as for an
     * unreadable path or a plain file, the result is an empty list.
     */
    private ArrayList<ScanFile> listChildren(ScanFile parent) {
        String[] names = parent.list();
        ArrayList<ScanFile> children = new ArrayList<ScanFile>();
            if(names != null) {
                for(int i=0;i<names.length;i++) {
                    String name = names[i];
                    // Names starting with a dot are skipped for files and directories alike.
                    if(name != null && name.length() > 0 && name.charAt(0) != '.') {
                        // Child paths are joined with "/" onto parent.path, so they keep the form
                        // in which the root path was given.
                        ScanFile newChild = new ScanFile(parent.path + "/" + name);

                        boolean isDir = newChild.isDirectory();

                        if(isDir){
                            //check for no media file
                            File nomedia = new File(newChild.path + "/.nomedia");
                            if(nomedia.exists()){
                                //ignore this directory as it contains .nomedia
                                continue;
                            }
                        }
                        else {
                            //check for audio file
                            newChild.extension = getExtension(name);
                            // extension is set only for files; directories keep null, which makes
                            // getBaseName return the full name.
                            if(!isAudioExtension(newChild.extension)) {
                                continue;
                            }
                        }

                        // Each child points to its parent ScanFile, so a file's folder chain can
                        // be followed back up to the root.
                        newChild.parent = parent;
                        newChild.name = name;
                        newChild.directory = isDir;
                        children.add(newChild);
                    }
                }
            }
        return children;
    }
    /**
     * Returns the text after the last dot: "song.mp3" gives "mp3", "a.tar.gz" gives "gz", "name."
     * gives an empty string and "noext" gives null. A null filename throws inside the try and also
     * yields null.
     */
    public static String getExtension(String filename){
        int pos;
        try {
            pos = filename.lastIndexOf('.');
            if (pos != -1)
                return filename.substring(pos + 1);
        }
        catch(Exception e) {
        }
        return null;
    }
    /**
     * A null extension, as getExtension returns for names without a dot, counts as not audio.
     */
    public static boolean isAudioExtension(String extension){
        boolean isAudio = false;
        if(extension==null){
            return isAudio;
        }
        for(int i=0;i<AUDIO_EXTENSIONS.length;i++){
            if(extension.equals(AUDIO_EXTENSIONS[i])){
                isAudio=true;
                break;
            }
        }

        return isAudio;
    }


    /**
     * Builds the list of storage roots. It takes the first path component of the external storage
     * directory as a prefix, reads the mount table, keeps plausible mount points under that prefix
     * or containing media_rw, groups mounts whose listings look identical and keeps one path per
     * group, then drops paths nested inside others. When no mount line can be read it falls back
     * to the prefix alone.
     */
    public ArrayList<String> findStorageRoots()
    {
        ArrayList<String> output = new ArrayList<String>();

        String extStore = Environment.getExternalStorageDirectory().getAbsolutePath();
        String removableStoragePath = "";

        //get rid of extra path components at the end
        char separator = File.separatorChar;
        // Copies characters up to and including the second separator: "/storage/emulated/0" gives
        // "/storage/" and "/mnt/sdcard" gives "/mnt/". A path with only its leading separator,
        // like "/sdcard", is copied whole.
        for(int i=0;i<extStore.length();i++){
            removableStoragePath += extStore.charAt(i);

            if(i > 0 && extStore.charAt(i)==separator){
                break;
            }
        }

        boolean mountsRead = false;
        // Only an empty extStore leaves the prefix empty, because each character is copied before
        // the break check.
        if(removableStoragePath.length()==0){
            //add it as output
            output.add(extStore);
        }
        else {

            ArrayList<String> devices = new ArrayList<String>();
            ArrayList<String> mounts = new ArrayList<String>();

            try
            {

                // /proc/mounts is preferred; the output of the mount command is read only when
                // that file is absent.
                File mountFile = new File("/proc/mounts");

                BufferedReader bufferedReader = null;
                if(mountFile.exists()) {
                    bufferedReader = new BufferedReader(new FileReader(mountFile));
                }
                else {
                    Process process = Runtime.getRuntime().exec("mount");
                    bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                }

                String line;
                while ((line = bufferedReader.readLine()) != null)
                {
                    // <device> <space> <mountpoint> <space>
                    String columns[] = line.split(" ");

                    // Keeps the first two space-separated columns, device then mount point, in
                    // parallel lists so index i refers to the same line in both.
                    if(columns.length>=2 && columns[0]!=null && columns[1]!=null){
                        if(columns[0].length()>0 && columns[1].length()>0){
                            devices.add(columns[0]);
                            mounts.add(columns[1]);
                        }
                    }
                }

                bufferedReader.close();
            }catch (Exception e)
            {
                //ignore, whatever was read so far is used
            }

            // Whether at least one line was parsed decides between the mount-based path and the
            // prefix fallback.
            mountsRead = devices.size() > 0;

            if(mountsRead){

                for(int i=0;i<devices.size();i++){
                    String path = mounts.get(i);
                    // Drops a mount when its device does not start with a separator, the mount
                    // point is missing, the path contains legacy, secure, /asec, /obb or /runtime,
                    // or it lies outside the prefix without containing media_rw. charAt(0) relies
                    // on empty device names having been excluded while parsing.
                    if(devices.get(i).charAt(0)!=separator || !(new File(path)).exists() || path.contains("legacy") || path.contains("secure") ||
                            path.contains("/asec") || path.contains("/obb") || path.contains("/runtime") ||
                            (!path.startsWith(removableStoragePath) && !path.contains("media_rw"))) {
                        // Removing from both lists and stepping i back keeps them aligned and
                        // revisits the element shifted into slot i.
                        devices.remove(i);
                        mounts.remove(i);
                        i--;
                    }
                }

                // extStore is added as a candidate even when the mount table did not list it or
                // the filter removed it.
                if(!mounts.contains(extStore)){
                    mounts.add(extStore);
                }

                //in case there's more than 1 candidate in the array
                //we use file directory listing to determine which one is most likely to be the correct root
                if(mounts.size() > 1){

                    // stores ends up holding only the mounts whose directory listing returned at
                    // least one entry.
                    ArrayList<DirectoryListing> stores = new ArrayList<DirectoryListing>();

                    String[] contents = null;

                    //get basic info on each storage root/mount directory
                    for(int i=0;i<mounts.size();i++){
                        File dir = new File(mounts.get(i));

                        DirectoryListing store = null;

                        contents = dir.list();

                        //in case directory listing wasn't possible, we'll need to remove it from the list
                        if(contents==null || contents.length==0){
                            // An unlistable or empty mount is removed from mounts too, and i steps
                            // back to revisit the shifted entry.
                            mounts.remove(i);
                            i-=1;
                            continue;
                        }
                        else {
                            store = new DirectoryListing();
                            store.path = mounts.get(i);
                            store.names = contents;
                            store.count = contents.length;
                            stores.add(store);
                        }
                    }

                    //only continue with comparing if you have 2 or more roots
                    if(stores.size() > 1){

                        // Each pass takes the first remaining listing as a, moves every listing
                        // that looks the same into match, and adds one path for the group to
                        // output.
                        while(stores.size()>0){
                            ArrayList<DirectoryListing> match = new ArrayList<DirectoryListing>();

                            DirectoryListing a = stores.get(0);
                            match.add(a);
                            stores.remove(0);

                            // Two listings look the same when their entry counts are equal and
                            // each of a's first 30 names occurs somewhere in b; names past the
                            // 30th are not compared.
                            for(int j=0;j<stores.size();j++){
                                DirectoryListing b = stores.get(j);

                                //compare count of the 2 directories
                                if(a.count != b.count){
                                    continue;
                                }

                                boolean nameMatch = false;

                                //compare up to the first 30 names
                                for(int k=0;k<a.names.length && k<30;k++){
                                    nameMatch = false;
                                    String name = a.names[k];

                                    for(int l=0;l<b.names.length;l++){
                                        if(name.equals(b.names[l])){
                                            nameMatch = true;
                                            break;
                                        }
                                    }
                                    if(!nameMatch){
                                        //different lists
                                        break;
                                    }
                                }

                                //the compared file listings are identical
                                if(nameMatch){
                                    // Removing b with j-- keeps the loop over stores aligned after
                                    // the removal.
                                    match.add(b);
                                    stores.remove(j);
                                    j--;
                                }
                            }

                            //if you have more than 1 similar directories then we have duplicates entries in /proc/mounts
                            if(match.size()>1){
                                //check if one of the mounts equals the extStore and get that one

                                boolean extMatch = false;
                                // If extStore is in the group, it stands for the whole group.
                                for(int k=0;k<match.size();k++) {
                                    DirectoryListing dir = match.get(k);
                                    if(extStore.equals(dir.path)){

                                        //add extStore to output
                                        output.add(extStore);
                                        extMatch=true;
                                        break;
                                    }
                                }

                                // Otherwise the group is narrowed to paths with the prefix, if any
                                // has it, and the longest path wins. Example with prefix
                                // "/storage/": for "/mnt/media_rw/sdcard1" and "/storage/sdcard1"
                                // with identical listings, only "/storage/sdcard1" passes the
                                // filter and is added.
                                if(!extMatch) {

                                    //we get removable storage having the following criteria
                                    //1. it always starts with the'removableStoragePath' variable (usually '/storage/')
                                    //2. it has the longest path compared to other android partitions

                                    boolean filtered = false;

                                    for(int k=0;k<match.size();k++) {
                                        DirectoryListing dir = match.get(k);

                                        if(!filtered){
                                            if(dir.path.startsWith(removableStoragePath)){
                                                //start the filter process over again
                                                filtered = true;
                                                // After the increment k is 0, so entries before the
                                                // first prefixed one are also checked and removed.
                                                k=-1;
                                            }
                                        }
                                        else {
                                            // If no path has the prefix, filtered stays false and
                                            // the group is kept whole.
                                            if(!dir.path.startsWith(removableStoragePath)){
                                                match.remove(k);
                                                k--;
                                            }
                                        }
                                    }

                                    //now get the match that has the longest path
                                    if(match.size() > 1){

                                        int index = 0;

                                        for(int k=1;k<match.size();k++) {
                                            DirectoryListing dir = match.get(k);
                                            DirectoryListing maxDir = match.get(index);

                                            // Strictly greater means the earliest of equally long
                                            // paths wins.
                                            if(dir.path.length() > maxDir.path.length()){
                                                index = k;
                                            }
                                        }

                                        output.add(match.get(index).path);
                                    }
                                    else {
                                        output.add(match.get(0).path);
                                    }
                                }

                            }
                            else {
                                // A listing that matches no other mount is added as is.
                                output.add(a.path);
                            }
                        }
                    }
                    else {
                        // With one listable mount its path is returned; with none, extStore is
                        // returned even though it could not be listed. Returning here skips the
                        // nested-path cleanup, which a single entry does not need.
                        output.add(stores.size() == 1 ? stores.get(0).path : extStore);
                        return output;
                    }

                }
                else {
                    // After filtering, mounts held only extStore, so it is the sole root.
                    output.add(extStore);
                    return output;
                }
            }
            else {

                //in case no data fetched with /proc/mounts
                //lets do the default method

                if(removableStoragePath.lastIndexOf(separator)==removableStoragePath.length()-1){
                    // Strips a trailing separator: "/storage/" becomes "/storage".
                    removableStoragePath = removableStoragePath.substring(0,removableStoragePath.length()-1);
                }

                output.add(removableStoragePath);
            }
        }

        //get rid of the path that's already contained within another path
        if(output.size() > 1){
            // Removes duplicates and nested paths. For "/storage/emulated/0",
            // "/storage/emulated/0/Android" and "/storage/sdcard1", the first removes the second
            // and both remaining paths are kept. For "/a/b" then "/a", "/a/b" is dropped because
            // it lies under "/a", and "/a" is kept.
            ArrayList<String> fixed = new ArrayList<String>();

            while(output.size() > 0){
                String current = output.get(0);
                output.remove(0);

                int i;

                //remove all similar strings in the array
                for(i=0;i<output.size();i++){
                    String path = output.get(i);
                    // Appending the separator stops "/storage/sd" from being treated as a parent
                    // of "/storage/sdcard1".
                    if(path.equals(current) || path.startsWith(current + separator)){
                        output.remove(i);
                        i-=1;
                    }
                }

                //if the current path is not starting with another path from the array then it's good
                boolean add = true;
                for(i=0;i<output.size();i++){
                    String path = output.get(i);
                    if(current.startsWith(path + separator)){
                        add = false;
                        break;
                    }
                }

                if(add){
                    fixed.add(current);
                }
            }

            output = fixed;
        }

        return output;
    }

    /**
     * Holds one mount's path with the names and count from File.list, used to compare mounts for
     * identical content.
     */
    private static class DirectoryListing {
        String path;
        int count;
        String[] names;
    }

    /**
     * A File that also keeps the path string it was built from and the fields listChildren fills
     * in; the constructor sets only path.
     */
    public static class ScanFile extends File {
        public boolean directory = false;
        public String path;
        public String extension;
        public String name;
        public ScanFile parent;

        public ScanFile(String path) {
            super(path);
            this.path = path;
        }
        public String getBaseName(){
            if(extension!=null){
                // Drops the dot and extension: name "track.mp3" with extension "mp3" gives length
                // 9 - 3 - 1 = 5, so "track". This needs name to be set whenever extension is, as
                // listChildren does.
                return name.substring(0, name.length() - extension.length() - 1);
            }
            else {
                return name;
            }
        }
    }
}
