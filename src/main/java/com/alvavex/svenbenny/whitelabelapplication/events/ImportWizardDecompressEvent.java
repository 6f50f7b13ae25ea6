package com.alvavex.svenbenny.whitelabelapplication.events;

import com.alvavex.svenbenny.mibkit.events.DecompressEvent;

/**
 * A decompression of an imported issue archive; the library adds the folder as a local issue.
 */
public class ImportWizardDecompressEvent extends DecompressEvent {
}
