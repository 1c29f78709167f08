package com.galletra.androidlib.downloader;

public class XozDownloadState 
{
	public enum EDownloadState
	{
		noState,
		
		//***initial start calls
		initialDownloadCheck, //-> srvstatuscheck
		initialNoWifiHint,
		initialNoWifiNorSimHint,
		initialNoDataConnectionHint,
		initialNoSdSaveInternHint,
		
		//check called from main menu or paid stage calls
		//check if we have access or download first
		checkDownloadStatus,
		statusCheckError,
		
		//download missing - no access
		hintNeededData,
		hintNotEnoughSpace,
		
		downloadNoWifiHint,
		downloadNoDataConnectionHint,
		downloadProgress,
		downloadLaterHint,
		downloadError,
		downloadAbortRequest,

		//download over, awaiting unzipping
		unzipNotEnoughSpace,
		unzipProgress,
		unzipError,
		
		startGame,
	};
}
