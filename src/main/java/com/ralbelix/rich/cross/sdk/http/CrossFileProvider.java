/*
 * FileProvider subclass that adds nothing of its own, so all of its URI behavior comes from
 * FileProvider.
 */
package com.ralbelix.rich.cross.sdk.http;

import androidx.core.content.FileProvider;

public class CrossFileProvider extends FileProvider
{
}
