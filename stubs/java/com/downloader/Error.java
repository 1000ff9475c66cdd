/* Part of the PRDownloader stand-in: see PRDownloader. What a failed download hands on. */
package com.downloader;

/**
 * Empty in this stub, unlike PRDownloader's Error, which tells server errors from connection
 * errors.
 */
public class Error {
}
