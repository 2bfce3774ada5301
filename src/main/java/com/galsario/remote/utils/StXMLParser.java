/*
 * Converts XML responses from the cloud portal into the app's beans. Each reader deserializes its
 * stream with a Simple XML Persister in non-strict mode, so elements the target class does not map
 * are ignored; on any read failure it prints the exception and carries on with a null result, so
 * callers must check for null. The server readers turn each device into one ServerBean per network
 * contact. Each of these beans is cloned from a per-device template and pointed at that contact's
 * address. The FulongContext supplies the session id and the API address and port that relay
 * contacts may use instead. applyUser and applySystemCrisis do not return their parsed object;
 * they pass it, possibly null, to PortalHandler.
 */
package com.galsario.remote.utils;

import android.text.TextUtils;

import com.galsario.remote.bean.FeatureBean;
import com.galsario.remote.bean.GroupBean;
import com.galsario.remote.bean.PromoCodeBean;
import com.galsario.remote.bean.PromoRequestBean;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.cloud.portal.PortalHandler;
import com.galsario.remote.cloud.xml.FulongContact;
import com.galsario.remote.cloud.xml.FulongErrors;
import com.galsario.remote.cloud.xml.FulongFeature;
import com.galsario.remote.cloud.xml.FulongFeatures;
import com.galsario.remote.cloud.xml.FulongGroup;
import com.galsario.remote.cloud.xml.FulongPolicy;
import com.galsario.remote.cloud.xml.FulongPromoEvent;
import com.galsario.remote.cloud.xml.FulongRelays;
import com.galsario.remote.cloud.xml.FulongServer;
import com.galsario.remote.cloud.xml.FulongSkus;
import com.galsario.remote.cloud.xml.FulongStreamers;
import com.galsario.remote.cloud.xml.FulongSystemcrisis;
import com.galsario.remote.cloud.xml.FulongTeams;
import com.galsario.remote.cloud.xml.FulongUser;
import com.galsario.remote.cloud.xml.FulongVerify;
import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.policy.ProductPolicy;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StXMLParser {
    private static final Logger logger = LoggerFactory.getLogger("ST-Cloud");

    /** 解析错误信息xml
     * @return List<String> 解析失败时返回null。
     */
    public static List<String> readErrors(InputStream is, FulongContext cloudContext) {
        Serializer serializer = new Persister();
        FulongErrors errorXmlBean = null;
        try {
            errorXmlBean = serializer.read(FulongErrors.class, is, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (errorXmlBean != null) {
            // Flags are pushed into the cloud context before the messages are returned, and only
            // for the Ste product; when parsing fails, the context's flags are left untouched.
            if (ProductPolicy.resolver.isSteProduct()) {
                cloudContext.parseFlags(errorXmlBean.getFullFlags());
            }
            return errorXmlBean.getErrorMsg();
        }
        return null;
    }

    /**
     * Returns null when the stream cannot be parsed; otherwise each listed server is expanded into
     * per-contact beans by toServerBeans.
     */
    public static List<ServerBean> readStreamers(InputStream is, FulongContext cloudContext) {
        Serializer serializer = new Persister();
        FulongStreamers xml = null;
        try {
            xml = serializer.read(FulongStreamers.class, is, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (xml != null) {
            return toServerBeans(xml.getServers(), cloudContext);
        }
        return null;
    }

    /**
     * Reads a single server and treats it as a group entry, marked online. The result holds one
     * bean per contact, in contact order. A parse failure gives null rather than an empty list.
     */
    public static List<ServerBean> readServer(InputStream is, String session, FulongContext cloudContext) {
        Serializer serializer = new Persister();
        FulongServer xml = null;
        List<ServerBean> servers = new ArrayList<>();
        try {
            xml = serializer.read(FulongServer.class, is, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (xml != null) {
            ServerBean bean = new ServerBean();
            bean.setMacName(xml.getName());
            bean.setMacUid(xml.getUid());
            bean.setMacForceAuth(xml.getForceAuth());
            bean.setMacIsLanSSL(xml.getCapability());

            bean.setMacServerStatus(xml.getStatus());
            bean.setMacServerType(xml.getOs());
            // Work type 0 is the default for every contact; only RELAY contacts are switched to 2
            // below.
            bean.setMacWorkType(0);
            bean.setIsGroup(true);
            bean.setMacOnline(true);
            // The SRS key is parsed only when present. If parsing throws, the exception is
            // printed, the group key stays unset, and the contacts are still built.
            if (!TextUtils.isEmpty(xml.getSRSKey())) {
                try {
                    bean.setMacGroupKey(TypeConversion.parseKey(xml.getSRSKey()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The RDP type is stored shifted up by one, so "0" becomes 1 and "2" becomes 3. A
            // non-numeric value throws NumberFormatException out of this method.
            if (xml.getRdpType() != null)
                bean.setMacRDPType(Integer.parseInt(xml.getRdpType()) + 1);
            for (FulongContact contact : xml.getContacts()) {
                // This mapping covers only LAN (0) and WLAN (1). Every other kind, including
                // RELAY, keeps -1; unlike toServerBeans, WIFI and WWAN are not mapped here.
                int netDevType = -1;
                if ("LAN".equalsIgnoreCase(contact.getKind()))
                    netDevType = 0;
                else if ("WLAN".equalsIgnoreCase(contact.getKind()))
                    netDevType = 1;
                // Each contact gets its own clone so that setting its address, port and keys does
                // not overwrite the shared template or the beans already added.
                ServerBean serverBean = (ServerBean) bean.clone();
                serverBean.setMacAddr(contact.getAddr());
                serverBean.setMacPort(contact.getPort());
                serverBean.updateMacIP();
                serverBean.setMacRelayKey(contact.getKey());
                serverBean.setMacNetDevType(netDevType);
                serverBean.setMacHWAddr(contact.getMacAddr());
                // The probe key combines the SC_SRS probe type, the current session id and this
                // server's uid; null is passed for the second argument.
                serverBean.setMacProbeKey(
                        StKeyManager.probeKeyFactory.createProbeKey(StKeyManager.probeKeyFactory.PROBE_TYPE.PROBE_TYPE_MASK_SC_SRS,
                                null,
                                cloudContext.getSessionId(),
                                serverBean.getMacUid()));
                serverBean.setMacUseApiAddr(contact.useAPIAddr());
                // RELAY contacts get work type 2. When useAPIAddr is set, the contact's own
                // address and port are replaced by the context's API endpoint, and updateMacIP
                // runs again after the swap.
                if ("RELAY".equalsIgnoreCase(contact.getKind())) {
                    serverBean.setMacWorkType(2);
                    //useAPIAddr is 1, means replace with the api addr
                    if(contact.useAPIAddr()) {
                        serverBean.setMacAddr(cloudContext.getApiAddress());
                        serverBean.setMacPort(cloudContext.getApiPort());
                        serverBean.updateMacIP();
                    }
                }
                servers.add(serverBean);
            }
        } else {
            servers = null;
        }
        return servers;
    }

    public static List<FeatureBean> readFeatures(InputStream is) {
        Serializer serializer = new Persister();
        FulongFeatures xml = null;
        try {
            xml = serializer.read(FulongFeatures.class, is, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Gives null both when parsing fails and when the feature list is absent. An empty list
        // also ends up as null, because toFeatureBeans returns null for it.
        if(xml != null && xml.getFeatureList() != null) {
            return toFeatureBeans(xml.getFeatureList());
        }
        return null;
    }

    /**
     * Returns the parsed object as is, or null on failure; no conversion is done.
     */
    public static FulongVerify readVerify(InputStream is) {
        Serializer serializer = new Persister();
        FulongVerify errorXmlBean = null;
        try {
            errorXmlBean = serializer.read(FulongVerify.class, is, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return errorXmlBean;
    }

    /**
     * Null input gives null, while an empty input gives an empty list; this differs from
     * toFeatureBeans. The group's name is written to both name and macName. Every entry is marked
     * as a group and online.
     */
    public static List<GroupBean> toGroupBeans(List<FulongGroup> groupBean) {
        if(groupBean == null)
            return null;
        List<GroupBean> groupBeans = new ArrayList<GroupBean>();
        for(FulongGroup bean : groupBean) {
            GroupBean groupBean1 = new GroupBean();

            groupBean1.setMacUid(bean.getUuid());
            groupBean1.setGid(bean.getID());
            groupBean1.setName(bean.getName());
            groupBean1.setMacName(bean.getName());
            groupBean1.setIsGroup(true);
            groupBean1.setMacOnline(true);
            // Same one-up shift as for servers: a raw rdptype "1" is stored as 2.
            if (bean.getRdptype() != null)
                groupBean1.setMacRDPType(Integer.parseInt(bean.getRdptype()) + 1);
            groupBeans.add(groupBean1);
        }
        return groupBeans;
    }

    public static List<FeatureBean> toFeatureBeans(List<FulongFeature> featureBeans) {
        List<FeatureBean> beans = new ArrayList<>();
        for(FulongFeature feature : featureBeans)
            beans.add(new FeatureBean(feature));
        // An empty result is turned into null, so callers see no features the same way as a failed
        // parse.
        return  beans.size() == 0 ? null : beans;
    }

    /**
     * For each device, first one bean per contact is added, then, if the device has a public
     * endpoint, one more. The session id is stored on every bean as its SC UUID.
     */
    public static List<ServerBean> toServerBeans(List<FulongServer> serverBeans, FulongContext cloudContext) {
        List<ServerBean> servers = new ArrayList<>();
        for(FulongServer device : serverBeans) {
            ServerBean bean = new ServerBean();
            bean.setMacName(device.getName());
            bean.setMacUid(device.getUid());
            bean.setMacForceAuth(device.getForceAuth());
            bean.setMacIsLanSSL(device.getCapability());

            bean.setMacServerStatus(device.getStatus());
            bean.setMacServerType(device.getOs());
            bean.setMacWorkType(0);
            bean.setMacSCUUID(cloudContext.getSessionId());
            bean.setIsGroup(false);
            if (device.getRdpType() != null) {
                // The online flag is set only for the shifted type 1 with a true status. Example:
                // rdpType "0" with status true gives RDP type 1 and online; rdpType "1" gives 2,
                // and the flag keeps whatever ServerBean holds by default.
                bean.setMacRDPType(Integer.parseInt(device.getRdpType()) + 1);
                if(bean.getMacRDPType() == 1
                        && bean.getMacServerStatus())
                    bean.setMacOnline(true);
            }
            for (FulongContact contact : device.getContacts()) {
                int netDevType = -1;
                // This mapping is wider than readServer's: LAN is 0, WIFI or WLAN is 1, WWAN is 2,
                // and any other kind, such as RELAY, is -1.
                if ("LAN".equalsIgnoreCase(contact.getKind()))
                    netDevType = 0;
                else if("WIFI".equalsIgnoreCase(contact.getKind()) || "WLAN".equalsIgnoreCase(contact.getKind()))
                    netDevType = 1;
                else if("WWAN".equalsIgnoreCase(contact.getKind()))
                    netDevType = 2;
                ServerBean serverBean = (ServerBean) bean.clone();
                serverBean.setMacAddr(contact.getAddr());
                // When the contact has no address but does have an FQDN, the FQDN is used as the
                // address. When both are empty, the empty address stays.
                if (TextUtils.isEmpty(contact.getAddr()) && !TextUtils.isEmpty(contact.getFqdn())) {
                    serverBean.setMacAddr(contact.getFqdn());
                }
                serverBean.updateMacIP();
                serverBean.setMacPort(contact.getPort());
                serverBean.setMacRelayKey(contact.getKey());
                serverBean.setMacNetDevType(netDevType);
                serverBean.setMacHWAddr(contact.getMacAddr());

                serverBean.setMacUseApiAddr(contact.useAPIAddr());
                // This is the same relay substitution as in readServer. The API address and port
                // from the context replace the contact's own only when useAPIAddr is set.
                if ("RELAY".equalsIgnoreCase(contact.getKind())) {
                    serverBean.setMacWorkType(2);
                    //useAPIAddr is 1, means replace with the api addr
                    if(contact.useAPIAddr()) {
                        serverBean.setMacAddr(cloudContext.getApiAddress());
                        serverBean.setMacPort(cloudContext.getApiPort());
                        serverBean.updateMacIP();
                    }
                }
                servers.add(serverBean);

            }
            // The template itself, not a clone, is reused for the public endpoint. This is safe
            // only because every contact clone has already been taken. A port of 0 or less, or an
            // empty IP, skips this extra entry.
            if(!TextUtils.isEmpty(device.getPublicIp()) && device.getPublicPort() > 0) {
                bean.setMacAddr(device.getPublicIp());
                bean.setMacPort(device.getPublicPort());
                bean.updateMacIP();
                servers.add(bean);
            }
        }
        return servers;
    }

    public static void applyUser(InputStream is) {
        Serializer serializer = new Persister();
        FulongUser errorXmlBean = null;
        try {
            errorXmlBean = serializer.read(FulongUser.class, is, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If parsing failed, handleUser receives null.
        PortalHandler.handleUser(errorXmlBean);
    }

    public static void applySystemCrisis(InputStream is) {
        Serializer serializer = new Persister();
        FulongSystemcrisis errorXmlBean = null;
        try {
            errorXmlBean = serializer.read(FulongSystemcrisis.class, is, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If parsing failed, handleSystemCrisis receives null.
        PortalHandler.handleSystemCrisis(errorXmlBean);
    }

    /**
     * This reads the same FulongPromoEvent type as readPromoRequest and differs only in the bean
     * that wraps the result.
     */
    public static PromoCodeBean readPromoCode(InputStream inputStream) {
        Serializer serializer = new Persister();
        FulongPromoEvent xmlBean = null;
        try {
            xmlBean = serializer.read(FulongPromoEvent.class, inputStream, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(xmlBean != null)
            return new PromoCodeBean(xmlBean);
        return null;
    }

    /**
     * Returns the raw parsed relays, or null on failure.
     */
    public static FulongRelays readRelays(InputStream inputStream) {
        Serializer serializer = new Persister();
        FulongRelays xmlBean = null;
        try {
            xmlBean = serializer.read(FulongRelays.class, inputStream, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return xmlBean;
    }

    public static PromoRequestBean readPromoRequest(InputStream inputStream) {
        Serializer serializer = new Persister();
        FulongPromoEvent xmlBean = null;
        try {
            xmlBean = serializer.read(FulongPromoEvent.class, inputStream, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(xmlBean != null)
            return new PromoRequestBean(xmlBean);
        return null;
    }

    /**
     * Returns the raw parsed SKUs, or null on failure.
     */
    public static FulongSkus readSkus(InputStream inputStream) {
        Serializer serializer = new Persister();
        FulongSkus xmlBean = null;
        try {
            xmlBean = serializer.read(FulongSkus.class, inputStream, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return xmlBean;
    }

    /**
     * Returns the raw parsed teams, or null on failure.
     */
    public static FulongTeams readTeams(InputStream inputStream) {
        Serializer serializer = new Persister();
        FulongTeams xmlBean = null;
        try {
            xmlBean = serializer.read(FulongTeams.class, inputStream, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return xmlBean;
    }

    /**
     * Returns the raw parsed policy, or null on failure.
     */
    public static FulongPolicy readPolicy(InputStream inputStream) {
        Serializer serializer = new Persister();
        FulongPolicy xmlBean = null;
        try {
            xmlBean = serializer.read(FulongPolicy.class, inputStream, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return xmlBean;
    }

}
