package com.dalvitix.dev2.edoaudiobible;

/**
 * The download FileDownloader has running: HttpUtils.download reports its progress through the
 * downloader and stops once cancelled is set.
 */
final class DownloadTask
{
	final FileDownloader downloader;
	final String fromUri;
	volatile boolean cancelled;

	DownloadTask(FileDownloader downloader, String fromUri) {
		this.downloader = downloader;
		this.fromUri    = fromUri;
	}
}
