package zalvolin.android.powersearch;

import android.os.AsyncTask;

/**
 * Sleeps params[0] milliseconds off the UI thread, then calls DownloadConf.showWizard unless the
 * task was cancelled. A cancel before the sleep skips the wait.
 */
final class SleepTask extends AsyncTask<Integer, Void, Void>
{
	@Override
	protected Void doInBackground(Integer... params)
	{
		return sleepFor( params );
	}

	// This is run in a background thread
	protected Void sleepFor( Integer... waitTime )
	{
		try
		{
			if ( !isCancelled() )
			{
				Thread.sleep( waitTime[ 0 ] );
			}
		}
		catch ( InterruptedException e ) 
		{
			// an interrupted sleep is ignored
		}

		return null;
	}

	// This is run in the GUI thread
	protected void onSleepFinished( Void result )
	{  
		super.onPostExecute(result);
		if ( !isCancelled() )
		{
			DownloadConf.showWizard();
		}
	}

	// The system calls this to perform work in the GUI thread and delivers
	// the result from doInBackground()
	@Override
	protected void onPostExecute( Void result )
	{
		onSleepFinished( result );
	}
}
