package tp.sdk.share.code.tool;

/**
 * Constant names match Android resource type names, so name() yields e.g. "layout".
 */
public enum ViewUtil$ResType {
    string,
    id,
    integer,
    layout,
}
