/*
 * Upgrades a profile XML document by running a bundled XSLT stylesheet chosen by platform and
 * version, with the display width and height passed in as stylesheet parameters. The constructor
 * compiles the stylesheet once into a single Transformer kept for the object's life, and installs
 * a URI resolver that answers every document lookup from the stylesheet with the bundled upgrade
 * data file. Set parameters before calling transform; they stay on the Transformer across calls
 * until clearParameters removes them. The main method shows the call order: construct, set width
 * and height, then transform.
 */
package com.galsario.remote.xpad.profile.upgrade;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Locale;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;

public class ProfileUpgradeTransformer {

    public static final String DISPLAY_WIDTH = "display_width";
    public static final String DISPLAY_HEIGHT = "display_height";

    public final static String PLATFORM_ANDROID = "Android";

    public final static String DEFAULT_VERSION = "3";

    private final Transformer transformer;

    public ProfileUpgradeTransformer() {
        this(PLATFORM_ANDROID, DEFAULT_VERSION);
    }

    public ProfileUpgradeTransformer(String platform, String version) {
        // With the defaults this loads "ProfileUpgradeTemplate_Android_To_3.xsl", resolved
        // relative to this class's package because the name has no leading slash.
        InputStream xslt = ProfileUpgradeTransformer.class.getResourceAsStream(
                String.format(Locale.US, "ProfileUpgradeTemplate_%s_To_%s.xsl", platform, version));
        TransformerFactory factory = TransformerFactory.newInstance();
        try {
            transformer = factory.newTransformer(new SAXSource(new InputSource(xslt)));
        } catch (TransformerConfigurationException ex) {
            // A stylesheet that fails to compile is raised as an unchecked AssertionError, so the
            // constructors declare no checked exceptions.
            throw new AssertionError(ex);
        } finally {
            // getResourceAsStream returns null for a missing resource, so the stream is closed
            // only if it was opened; it is no longer needed once the stylesheet has been compiled.
            if (xslt != null) {
                try {
                    xslt.close();
                } catch (IOException ignored) {
                }
            }
        }

        final String dataFileName = String.format(Locale.US, "ProfileUpgradeData_%s_To_%s.xml",
                platform, version);

        // Any document the template references is served from the bundled upgrade data
        transformer.setURIResolver(new URIResolver() {
            // The href and base are ignored, so every reference the stylesheet makes resolves to
            // the same data file.
            @Override
            public Source resolve(String href, String base) {
                // A new stream is opened on each call, so repeated lookups each read the data file
                // from its start.
                InputStream xml = ProfileUpgradeTransformer.class.getResourceAsStream(dataFileName);
                return new SAXSource(new InputSource(xml));
            }
        });
    }

    public void clearParameters() {
        transformer.clearParameters();
    }

    public void setDisplayWidth(int value) {
        // The value is passed as its decimal string, so 1280 becomes "1280".
        transformer.setParameter(DISPLAY_WIDTH, Integer.toString(value));
    }

    public void setDisplayHeight(int value) {
        transformer.setParameter(DISPLAY_HEIGHT, Integer.toString(value));
    }

    public void transform(Reader in, Writer out) throws TransformerException {
        // Reads and writes characters, so the caller's Reader and Writer decide the text encoding.
        transformer.transform(new StreamSource(in), new StreamResult(out));
    }

    public void transform(InputStream in, OutputStream out) throws TransformerException {
        // The byte-stream variant lets the XML parser detect the input encoding itself.
        transformer.transform(new StreamSource(in), new StreamResult(out));
    }

    public static void main(String[] args) throws FileNotFoundException, TransformerException {
        FileInputStream in = new FileInputStream("/opt/test/pes_1378355495698.xml");
        FileOutputStream out = new FileOutputStream("/opt/test/out.xml");

        ProfileUpgradeTransformer transformer = new ProfileUpgradeTransformer();
        // Parameters must be set before transform, because the stylesheet reads them during the
        // run.
        transformer.setDisplayWidth(1280);
        transformer.setDisplayHeight(800);

        transformer.transform(in, out);
    }
}
