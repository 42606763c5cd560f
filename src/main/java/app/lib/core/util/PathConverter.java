package app.lib.core.util;

public class PathConverter {
}
