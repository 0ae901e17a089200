// Stands in for the maker's downloader SDK listener type (IDownloadData only carries it).
package com.ss.android.socialbase.downloader.depend

interface IDownloadListener
