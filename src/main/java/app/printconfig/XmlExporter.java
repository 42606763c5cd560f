/*
 * Holds the Android context and the XMLBuilder shared by the XML exporters. The builder has no
 * initial value here, so it starts as null.
 */
package app.printconfig;

import android.content.Context;

import com.jamesmurty.utils.XMLBuilder;

/**
 * Base of the exporters that write the app's models as XML: the context they work in and the
 * builder the document is written with.
 */
public abstract class XmlExporter {

    protected Context context;
    protected XMLBuilder builder;

    public XmlExporter(Context context) {
        this.context = context;
    }
}
