/*
 * Converts profiles to and from XML with a Simple XML Persister. serialize wraps the profile in
 * ProfileInfoImpl and reports failure as false. parse reads a ProfileInfoImpl and unwraps it,
 * returning null on failure. Both log the exception instead of throwing.
 */
package com.galsario.remote.xpad.bar;

import com.galsario.remote.xpad.profile.dao.ProfileInfo;
import com.galsario.remote.xpad.profile.simplexml.ProfileInfoImpl;
import com.galsario.remote.xpad.profile.simplexml.Transforms;

import java.io.InputStream;
import java.io.OutputStream;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.RegistryMatcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleXmlProfileMapper
        implements ProfileManager.XmlMapper {
    private static final Logger logger = LoggerFactory.getLogger("ST-XPad");
    private final Serializer serializer;
    private final RegistryMatcher matcher = new RegistryMatcher();

    public SimpleXmlProfileMapper() {
        // Primitive long fields use the custom transform; the matcher is bound before the
        // Persister is built from it.
        matcher.bind(Long.TYPE, new Transforms.LongTransform());
        this.serializer = new Persister(matcher);
    }

    @Override
    public boolean serialize(ProfileInfo gameProfile, OutputStream os) {
        ProfileInfoImpl gp = new ProfileInfoImpl(gameProfile);
        boolean valid = true;
        try {
            this.serializer.write(gp, os);
        } catch (Exception e) {
            logger.error("SimpleXMLMapperImpl::marshal invalid game profile", e);
            valid = false;
        }
        return valid;
    }

    @Override
    public ProfileInfo parse(InputStream is) {
        ProfileInfo profileInfo = null;
        try {
            // Any read or mapping error leaves profileInfo null.
            profileInfo = this.serializer.read(ProfileInfoImpl.class, is).getProfileInfo();
        } catch (Exception e) {
            logger.error("SimpleXMLMapperImpl::unmarshal invalid game profile", e);
        }
        return profileInfo;
    }
}
