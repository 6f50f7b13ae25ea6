/*
 * Keeps two lists aligned with their adapters, both rebuilt by refresh, so a click position
 * indexes the matching entry directly. The work runs in a Compressor and a Decompressor held by
 * HolderFragment instances that are found or created by tag. Results come back as CompressEvent
 * and DecompressEvent on the EventBus, which this fragment is registered on from onCreate until
 * onDestroy. exportFiles links each temporary export.xml to its archive's name until that
 * archive's CompressEvent arrives.
 */
package com.alvavex.svenbenny.whitelabelapplication.navigation;

import android.os.Bundle;
import android.os.Environment;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.greenrobot.event.EventBus;

import com.alvavex.svenbenny.applib.fragments.BaseFragment;
import com.alvavex.svenbenny.applib.fragments.HolderFragment;
import com.alvavex.svenbenny.mibkit.events.CompressEvent;
import com.alvavex.svenbenny.mibkit.events.DecompressEvent;
import com.alvavex.svenbenny.mibkit.utils.Compressor;
import com.alvavex.svenbenny.mibkit.utils.Decompressor;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.whitelabelapplication.AppSession;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.events.ImportWizardDecompressEvent;

import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import woodland.exploremore.R;

/**
 * The Import/Export screen, over the device's Downloads folder. Export: a tap on a downloaded
 * issue packs its folder, with an export.xml holding its title and description, into
 * Downloads/<folder>.mib. Import: a tap on an archive in Downloads unpacks it into the issues
 * directory; when that is done an ImportWizardDecompressEvent adds it to the library as a local
 * issue, and the reader offers it like any decompressed issue.
 */
public final class ImportExportFragment extends BaseFragment {

    static final String TAG = ImportExportFragment.class.getSimpleName();

    /**
     * Aligned with exportAdapter: row i of the export list shows product i.
     */
    private final ArrayList<ProductInfo> exportProducts = new ArrayList<ProductInfo>();
    /**
     * Absolute paths of the listed archives, aligned with importAdapter. These paths also identify
     * which decompressions this screen started.
     */
    private final ArrayList<String> importPaths = new ArrayList<String>();

    // export.xml files written for an export running now, removed again when it is done
    private final ArrayList<File> exportFiles = new ArrayList<File>();

    private ArrayAdapter<String> exportAdapter;
    private ArrayAdapter<String> importAdapter;

    public ImportExportFragment() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        setActionBarTitle(R.string.import_export_title);
        final View view = inflateLayout(R.layout.import_export_fragment, container, false);

        exportAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        final ListView exportList = (ListView) view.findViewById(R.id.export_list);
        exportList.setAdapter(exportAdapter);
        exportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
                exportIssue(exportProducts.get(position));
            }
        });

        importAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        final ListView importList = (ListView) view.findViewById(R.id.import_list);
        importList.setAdapter(importAdapter);
        importList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
                importIssue(importPaths.get(position));
            }
        });

        // refresh fills both adapters, so it runs only after they exist.
        refresh();
        return view;
    }

    /**
     * The device's Downloads folder, where exports are written and imports are looked for.
     */
    static File getExchangeDirectory() {
        // The folder may not exist yet, which exportIssue handles by calling mkdirs before
        // compressing.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * Lists the downloaded issues and the archives in the exchange folder.
     */
    private void refresh() {
        // Each list is cleared together with its adapter so that positions stay aligned.
        exportProducts.clear();
        exportAdapter.clear();
        // A null collection leaves the export list empty.
        final Collection<ProductInfo> issues = AppSession.getInstance().getIssueProducts();
        if (issues != null) {
            for (final ProductInfo product : issues) {
                exportProducts.add(product);
                // An issue without a title shows its folder's name.
                exportAdapter.add(product.title != null ? product.title : getIssueDir(product).getName());
            }
        }

        importPaths.clear();
        importAdapter.clear();
        // listFiles returns null when the folder is missing or unreadable, which leaves the import
        // list empty.
        final File[] files = getExchangeDirectory().listFiles();
        if (files != null) {
            for (final File file : files) {
                // The suffix test is case sensitive and skips directories, so Spring.MIB is not
                // listed.
                if (file.isFile() && file.getName().endsWith(".mib")) {
                    importPaths.add(file.getAbsolutePath());
                    importAdapter.add(file.getName());
                }
            }
        }
    }

    /**
     * An imported issue keeps its folder; a downloaded one is unpacked into the folder named by its
     * id.
     */
    private static File getIssueDir(final ProductInfo product) {
        // For a downloaded issue with id 42 this is issuesDirectory followed by 42, with no
        // separator added here.
        return new File(product.local ? product.localPath : ServicePlusManager.INSTANCE.issuesDirectory + product.id);
    }

    private void exportIssue(final ProductInfo product) {
        final File issueDir = getIssueDir(product);
        final File exportFile = new File(issueDir, "export.xml");
        // An imported issue has its export.xml already.
        if (!exportFile.exists()) {
            try {
                writeExportFile(exportFile, product);
            } catch (IOException e) {
                Logger.error(TAG, "Unable to write export.xml", e);
                // A failed write stops the export before any archive is started.
                return;
            }
            // Only files written here are remembered, so an export.xml that already existed is
            // never deleted afterwards.
            exportFiles.add(exportFile);
        }
        getExchangeDirectory().mkdirs();
        final HolderFragment<Compressor> holder = HolderFragment.findOrCreate(getFragmentManager(), "compressor");
        // The archive is named after the issue folder, so folder 42 gives 42.mib in Downloads. The
        // result arrives later as a CompressEvent.
        holder.value.compress(issueDir.getAbsolutePath(), new File(getExchangeDirectory(), issueDir.getName() + ".mib").getAbsolutePath());
    }

    private void writeExportFile(final File file, final ProductInfo product) throws IOException {
        // The stream is closed in finally even when serializing fails, and the IOException still
        // reaches exportIssue.
        final FileOutputStream out = new FileOutputStream(file);
        try {
            final XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            // Writes a standalone UTF-8 document with the root export, holding title and then
            // description. A null field is written as an empty element.
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "export");
            serializer.startTag(null, "title").text(product.title != null ? product.title : "").endTag(null, "title");
            serializer.startTag(null, "description").text(product.description != null ? product.description : "").endTag(null, "description");
            serializer.endTag(null, "export");
            serializer.endDocument();
        } finally {
            out.close();
        }
    }

    private void importIssue(final String archivePath) {
        final String name = new File(archivePath).getName();
        // issue.mib is unpacked into the folder "issue" of the issues directory.
        final String destination = ServicePlusManager.INSTANCE.issuesDirectory + name.substring(0, name.length() - 4);
        // The decompressor uses its own holder tag, separate from the compressor's.
        final HolderFragment<Decompressor> holder = HolderFragment.findOrCreate(getFragmentManager(), "decompressor");
        holder.value.decompress(archivePath, destination);
    }

    /**
     * After an export the export.xml written for it is taken out of the issue's folder again, so
     * the downloaded issue is not also listed as an imported one; the new archive then shows under
     * Import.
     */
    public void onEventMainThread(final CompressEvent e) {
        // Only finished compressions that carry a path are handled, so progress events are
        // ignored.
        if (e.isDone && e.mMIBPath != null) {
            final String name = new File(e.mMIBPath).getName();
            final Iterator<File> iter = exportFiles.iterator();
            while (iter.hasNext()) {
                final File exportFile = iter.next();
                // Matches the name exportIssue gave the archive, which is the issue folder plus
                // .mib, so 42.mib removes 42/export.xml.
                if (name.equals(exportFile.getParentFile().getName() + ".mib")) {
                    exportFile.delete();
                    // Removing through the iterator avoids a ConcurrentModificationException
                    // during the scan.
                    iter.remove();
                }
            }
            // refresh updates the adapters, so it is skipped while the view is not created.
            if (getView() != null) {
                refresh();
            }
        }
    }

    /**
     * An archive of the import list is unpacked: the library hears of it as an imported issue.
     */
    public void onEventMainThread(final DecompressEvent e) {
        // The exact class check rejects subclasses, including ImportWizardDecompressEvent itself,
        // so the event posted below is not handled here again. The importPaths check limits this
        // to archives from the import list.
        if (e.isDone && e.result && e.getClass().equals(DecompressEvent.class) && importPaths.contains(e.mMIBPath)) {
            // The paths, entry count and progress of the finished decompression are copied over
            // unchanged.
            final ImportWizardDecompressEvent iw = new ImportWizardDecompressEvent();
            iw.isDone = true;
            iw.result = true;
            iw.mMIBPath = e.mMIBPath;
            iw.mDecompressPath = e.mDecompressPath;
            iw.mNumOfEntries = e.mNumOfEntries;
            iw.mProgress = e.mProgress;
            EventBus.getDefault().post(iw);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
