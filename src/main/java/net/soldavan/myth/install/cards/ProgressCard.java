/*
 * Runs an install's operations on a background thread and shows their progress. `install` builds
 * the title, progress bar and details label, disables Next and closing, and starts `run` on a new
 * thread. `run` hands the operations to `InstallHelper.execute`, whose UI callbacks reach the
 * Swing thread through `AsyncUpdater`. On failure the card advances itself, and `getNextCard`
 * picks `FailureCard` or `SuccessCard` from the `failed` flag.
 */
package net.soldavan.myth.install.cards;

import java.awt.Font;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import net.soldavan.myth.install.Card;
import net.soldavan.myth.install.Install;
import net.soldavan.myth.install.InstallHelper;
import net.soldavan.myth.install.Operation;
import net.soldavan.myth.install.utils.ResourceManager;

public class ProgressCard extends Card implements Runnable
{
	private List<Operation> ops;
	private Card.Callbacks callbacks;
	private JLabel title;
	private JProgressBar progress;
	private JLabel details;
	private boolean failed;
	private Card actualPrevCard;
	private boolean nextCalled;

	public ProgressCard(Card prevCard, Install install)
	{
		// Null goes to `Card`; the real previous card is kept only to hand to `FailureCard`.
		super(null);
		actualPrevCard = prevCard;
		// The operation list is taken once, when the card is built.
		ops = install.getInstallOperations();
	}

	/**
	 * Applies one widget update on the event thread. The progress codes use `value`, and the text
	 * codes use `message`.
	 */
	private class AsyncUpdater implements Runnable
	{
		public static final int SET_INFO_MESSAGE = 1;
		public static final int SET_TITLE_MESSAGE = 2;
		public static final int SET_PROGRESS = 3;
		public static final int SET_MAX_PROGRESS = 4;
		
		private int operation;
		private int value;
		private String message;

		public AsyncUpdater(int operation, int value, String message)
		{
			this.operation = operation;
			this.value = value;
			this.message = message;
		}
		
		public void run()
		{
			switch (operation)
			{
				case SET_INFO_MESSAGE:
					details.setText(message);
					break;			
				case SET_TITLE_MESSAGE:			
					title.setText(message);
					break;	 
				case SET_PROGRESS:
					progress.setValue(value);
					break;
				case SET_MAX_PROGRESS:
					// The first maximum switches the bar from indeterminate to determinate.
					progress.setIndeterminate(false);
					progress.setMaximum(value);
					break;
			}
		}
	}
	
	private void setInfoMessage(String message)
	{
		// These setters are called from the worker thread, so they post the update rather than
		// touching widgets directly.
		AsyncUpdater updater = new AsyncUpdater(AsyncUpdater.SET_INFO_MESSAGE, 0, message);
		SwingUtilities.invokeLater(updater);
	}
	
	private void setTitleMessage(String message)
	{
		AsyncUpdater updater = new AsyncUpdater(AsyncUpdater.SET_TITLE_MESSAGE, 0, message);
		SwingUtilities.invokeLater(updater);
	}
	
	private void setProgress(int value)
	{
		AsyncUpdater updater = new AsyncUpdater(AsyncUpdater.SET_PROGRESS, value, null);
		SwingUtilities.invokeLater(updater);
	}
	
	private void setMaximumProgress(int value)
	{
		AsyncUpdater updater = new AsyncUpdater(AsyncUpdater.SET_MAX_PROGRESS, value, null);
		SwingUtilities.invokeLater(updater);
	}
	
	public void run()
	{
		// Stays false unless `execute` returns true; any `Throwable` is printed and also counts as
		// failure.
		boolean success = false;
		try
		{
			success = InstallHelper.execute(ops, new InstallHelper.Callbacks()
			{		
				public void done()
				{		
					callbacks.next();
					// Recorded so the failure path below does not advance a second time.
					nextCalled = true;
				}
				
				public void fail()
				{
					System.err.println("FAILED!");					
					// This only sets the flag; the card advances after `execute` returns.
					failed = true;	
				}
				
				public void setDebugText(String text)
				{			
					System.err.println(text);
				}
				
				public void setDetailsText(String text)
				{		
					setInfoMessage(text);
				}
				
				public void setMaxProgressValue(int progress)
				{
					setMaximumProgress(progress);
				}
				
				public void setProgressValue(int progress)
				{
					setProgress(progress);
				}
				
				public void setTitle(String title)
				{	
					setTitleMessage(title);
				}
			});			
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
		
		if (!success)
			failed = true;
		
		// On failure, move on to the next card unless that already happened.
		if (failed && !nextCalled)
		{
			callbacks.next();
		}
	}

	public Card getNextCard()
	{
		// Read after `next` is triggered, so `failed` must be final by then.
		return failed ? new FailureCard(actualPrevCard) : new SuccessCard();
	}

	private void createComponents()
	{
		setLayout(null);

		title = new JLabel("Preparing to Install");
		title.setFont(ResourceManager.getFont(Font.BOLD, 16));		
		title.setBounds(new Rectangle(7, 110, 400, 24));
		add(title);

		progress = new JProgressBar();
		progress.setIndeterminate(true);
		progress.setBounds(new Rectangle(6, 146, 400, 20));
		add(progress);

		details = new JLabel("Preparing");
		details.setFont(ResourceManager.getFont(Font.PLAIN, 13));
		details.setAlignmentX(LEFT_ALIGNMENT);
		details.setBounds(new Rectangle(9, 176, 400, 20));
		add(details);
	}

	public void install(Card.Callbacks callbacks)
	{
		// Stored before the thread starts, because `run` calls it.
		this.callbacks = callbacks;

		createComponents();

		callbacks.setInfoMessage("Performing Installation");
		callbacks.setNextButtonEnabled(false);
		callbacks.setCloseOperationEnabled(false);

		// Started last, so the components exist before any updates arrive.
		new Thread(this).start();
	}
}
