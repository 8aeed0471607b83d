package com.jalnelin.theme.app.venus;

import com.jalnelin.theme.app.venus.model.download.VtnBaseDownloadService;

/**
 * Adds nothing; all behaviour comes from VtnBaseDownloadService.
 */
public class VtnDownloadService extends VtnBaseDownloadService {
}
