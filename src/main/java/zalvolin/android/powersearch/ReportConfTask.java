package zalvolin.android.powersearch;

/**
 * Reports one configuration to the server (report=1), in VoteConfTask's form.
 */
class ReportConfTask extends VoteConfTask {

	ReportConfTask(DownloadConfMenuListener listener) {
		super(listener, "report=1", R.string.confsegnalata, R.string.confsegnalataerrore);
	}
}
