package net.soldavan.myth.install.gui;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.io.PrintStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes a component a drop target for files dragged from a file manager, and hands the dropped
 * files to a listener. It takes the Java file-list flavour and the text/uri-list flavour that X11
 * file managers send.
 */
public class FileDrop
{
	private static final DataFlavor URI_LIST_FLAVOR = createUriListFlavor();

	public interface Listener
	{
		void filesDropped(File[] files);
	}

	private static DataFlavor createUriListFlavor()
	{
		try {
			return new DataFlavor("text/uri-list;class=java.lang.String");
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	public FileDrop(final PrintStream log, Component target, final Listener listener)
	{
		new DropTarget(target, new DropTargetAdapter()
		{
			public void drop(DropTargetDropEvent event)
			{
				try {
					File[] files;
					if (event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
						event.acceptDrop(DnDConstants.ACTION_COPY);
						List<?> list = (List<?>) event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
						files = list.toArray(new File[0]);
					} else if (event.isDataFlavorSupported(URI_LIST_FLAVOR)) {
						event.acceptDrop(DnDConstants.ACTION_COPY);
						files = parseUriList((String) event.getTransferable().getTransferData(URI_LIST_FLAVOR));
					} else {
						event.rejectDrop();
						return;
					}

					if (log != null) {
						log.println("FileDrop: " + files.length + " file(s) dropped");
					}
					listener.filesDropped(files);
					event.dropComplete(true);
				} catch (Exception e) {
					e.printStackTrace();
					event.dropComplete(false);
				}
			}
		});
	}

	/* One URI a line; comment lines start with '#'. Only file: URIs name files. */
	private static File[] parseUriList(String uriList) throws Exception
	{
		List<File> files = new ArrayList<File>();
		for (String line : uriList.split("\r?\n")) {
			line = line.trim();
			if (line.startsWith("file:")) {
				files.add(new File(new URI(line)));
			}
		}
		return files.toArray(new File[0]);
	}
}
