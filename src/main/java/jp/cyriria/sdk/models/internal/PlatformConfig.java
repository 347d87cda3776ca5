/*
 * Holds two kinds of configuration. Static constants list region codes and store names. For each
 * region (jp, kr, cn, hk) and each tier (development, sandbox, production) they also give the API,
 * web, community and action-log base addresses and the Cognito role name, while Kinesis stream
 * names vary by tier only. Instance fields hold one configuration's chosen values, app keys and
 * identity data. The class has no logic: nothing in it selects among the constants or fills the
 * fields, so callers must do both.
 */
package jp.cyriria.sdk.models.internal;

public class PlatformConfig {

    // client meta information
    /**
     * SDK version
     */
    public static String SDK_REVISION = "1.23.1";
    /**
     * Unlike SDK_REVISION just above, which lacks final and can be reassigned at run time, the
     * platform name is a fixed constant.
     */
    public static final String SDK_PLATFORM = "android";

    // external information
    public static final String REGION_JP = "jp";
    public static final String REGION_KR = "kr";
    public static final String REGION_CN = "cn";
    public static final String REGION_HK = "hk";

    /**
     * Store identifiers are written in mixed letter case, and String.equals on them is
     * case-sensitive.
     */
    public static final String STORE_GOOGLEPLAY = "GooglePlay";
    public static final String STORE_TSTORE = "Tstore";
    public static final String STORE_RAKUTEN = "Rakuten";
    public static final String STORE_AUMARKET = "auMarket";
    public static final String STORE_AMAZON = "amazon";

    // API URL
    public static final String DEVELOPMENT_API_BASE_URL_JP = "https://api-devjp.games.example";
    /**
     * API addresses come as one triple per region, in the order development, sandbox, production,
     * and each ends without a trailing slash.
     */
    public static final String SANDBOX_API_BASE_URL_JP = "https://api-sbjp.games.example";
    public static final String PRODUCTION_API_BASE_URL_JP = "https://api-jp.games.example";

    public static final String DEVELOPMENT_API_BASE_URL_KR = "http://api-devkr.games.example";
    public static final String SANDBOX_API_BASE_URL_KR = "https://api-sbkr.games.example";
    public static final String PRODUCTION_API_BASE_URL_KR = "https://api-kr.games.example";

    public static final String DEVELOPMENT_API_BASE_URL_CN = "http://api-devcn.games.example";
    public static final String SANDBOX_API_BASE_URL_CN = "https://api-sbcn.games.example";
    public static final String PRODUCTION_API_BASE_URL_CN = "https://api-cn.games.example";

    public static final String DEVELOPMENT_API_BASE_URL_HK = "http://api-dev.legacy.example";
    public static final String SANDBOX_API_BASE_URL_HK = "http://api.sbhk.games.example";
    public static final String PRODUCTION_API_BASE_URL_HK = "https://api.hk.games.example";

    /**
     * Action-log addresses do not vary by region: every region maps development and sandbox to one
     * shared host and production to another.
     */
    public static final String DEVELOPMENT_ACTIONLOG_URL_JP = "http://sbapi.actionlog.example";
    public static final String SANDBOX_ACTIONLOG_URL_JP = "http://sbapi.actionlog.example";
    public static final String PRODUCTION_ACTIONLOG_URL_JP = "http://api.actionlog.example";
    public static final String DEVELOPMENT_ACTIONLOG_URL_KR = "http://sbapi.actionlog.example";
    public static final String SANDBOX_ACTIONLOG_URL_KR = "http://sbapi.actionlog.example";
    public static final String PRODUCTION_ACTIONLOG_URL_KR = "http://api.actionlog.example";
    public static final String DEVELOPMENT_ACTIONLOG_URL_CN = "http://sbapi.actionlog.example";
    public static final String SANDBOX_ACTIONLOG_URL_CN = "http://sbapi.actionlog.example";
    public static final String PRODUCTION_ACTIONLOG_URL_CN = "http://api.actionlog.example";
    public static final String DEVELOPMENT_ACTIONLOG_URL_HK = "http://sbapi.actionlog.example";
    public static final String SANDBOX_ACTIONLOG_URL_HK = "http://sbapi.actionlog.example";
    public static final String PRODUCTION_ACTIONLOG_URL_HK = "http://api.actionlog.example";

    // BASE URL
    public static final String DEVELOPMENT_BASE_URL_JP = "https://www-devjp.games.example";
    /**
     * Web base addresses follow the same region-by-tier layout as the API addresses.
     */
    public static final String SANDBOX_BASE_URL_JP = "https://www-sbjp.games.example";
    public static final String PRODUCTION_BASE_URL_JP = "https://www-jp.games.example";

    public static final String DEVELOPMENT_BASE_URL_KR = "http://www-devkr.games.example";
    public static final String SANDBOX_BASE_URL_KR = "https://www-sbkr.games.example";
    public static final String PRODUCTION_BASE_URL_KR = "https://www-kr.games.example";

    public static final String DEVELOPMENT_BASE_URL_CN = "http://www-devcn.games.example";
    public static final String SANDBOX_BASE_URL_CN = "https://www-sbcn.games.example";
    public static final String PRODUCTION_BASE_URL_CN = "https://www-cn.games.example";

    public static final String DEVELOPMENT_BASE_URL_HK = "http://www-dev.legacy.example";
    public static final String SANDBOX_BASE_URL_HK = "http://www.sbhk.games.example";
    public static final String PRODUCTION_BASE_URL_HK = "https://www.hk.games.example";

    // community URL
    public static final String DEVELOPMENT_COMMUNITY_URL_JP = "http://official-dev.plaza.example";
    /**
     * Community addresses are identical across all four regions; only the tier changes the host.
     */
    public static final String SANDBOX_COMMUNITY_URL_JP = "http://official-sb.plaza.example";
    public static final String PRODUCTION_COMMUNITY_URL_JP = "http://official.plaza.example";

    public static final String DEVELOPMENT_COMMUNITY_URL_KR = "http://official-dev.plaza.example";
    public static final String SANDBOX_COMMUNITY_URL_KR = "http://official-sb.plaza.example";
    public static final String PRODUCTION_COMMUNITY_URL_KR =  "http://official.plaza.example";

    public static final String DEVELOPMENT_COMMUNITY_URL_CN = "http://official-dev.plaza.example";
    public static final String SANDBOX_COMMUNITY_URL_CN = "http://official-sb.plaza.example";
    public static final String PRODUCTION_COMMUNITY_URL_CN = "http://official.plaza.example";

    public static final String DEVELOPMENT_COMMUNITY_URL_HK = "http://official-dev.plaza.example";
    public static final String SANDBOX_COMMUNITY_URL_HK = "http://official-sb.plaza.example";
    public static final String PRODUCTION_COMMUNITY_URL_HK = "http://official.plaza.example";

    /**
     * Role names are given per region and tier, but the values repeat across regions and differ
     * only by tier.
     */
    public static final String cognitoAuthArn_develop_jp = "arn:aws:iam::000000000000:role/Cognito_ExampleDevAuth_DefaultRole";
    public static final String cognitoAuthArn_sandbox_jp = "arn:aws:iam::000000000000:role/Cognito_ExampleSandboxAuth_DefaultRole";
    public static final String cognitoAuthArn_production_jp = "arn:aws:iam::000000000000:role/Cognito_ExampleAuth_DefaultRole";

    public static final String cognitoAuthArn_develop_kr = "arn:aws:iam::000000000000:role/Cognito_ExampleDevAuth_DefaultRole";
    public static final String cognitoAuthArn_sandbox_kr = "arn:aws:iam::000000000000:role/Cognito_ExampleSandboxAuth_DefaultRole";
    public static final String cognitoAuthArn_production_kr = "arn:aws:iam::000000000000:role/Cognito_ExampleAuth_DefaultRole";

    public static final String cognitoAuthArn_develop_cn = "arn:aws:iam::000000000000:role/Cognito_ExampleDevAuth_DefaultRole";
    public static final String cognitoAuthArn_sandbox_cn = "arn:aws:iam::000000000000:role/Cognito_ExampleSandboxAuth_DefaultRole";
    public static final String cognitoAuthArn_production_cn = "arn:aws:iam::000000000000:role/Cognito_ExampleAuth_DefaultRole";

    public static final String cognitoAuthArn_develop_hk = "arn:aws:iam::000000000000:role/Cognito_ExampleDevAuth_DefaultRole";
    public static final String cognitoAuthArn_sandbox_hk = "arn:aws:iam::000000000000:role/Cognito_ExampleSandboxAuth_DefaultRole";
    public static final String cognitoAuthArn_production_hk = "arn:aws:iam::000000000000:role/Cognito_ExampleAuth_DefaultRole";

    /**
     * Each tier has two stream names, and development uses the same pair as sandbox. final fixes
     * only the array reference, so any caller can still replace an element, and the change is seen
     * by every reader.
     */
    public static final String[] kinesisStreamNameList_develop = new String[] {"bridge-sb-active", "bridge-sb-standby"};
    public static final String[] kinesisStreamNameList_sandbox = new String[] {"bridge-sb-active", "bridge-sb-standby"};
    public static final String[] kinesisStreamNameList_production = new String[] {"bridge-active", "bridge-standby"};

    /**
     * The class declares no constructor or initial values, so every String and String[] instance
     * field starts as null and useKinesis starts as false.
     */
    public String bridgeMode;
    public String version;
    public String country;

    /**
     * These names mirror the address constant groups above, plus the Kinesis switch and stream
     * list, but the class itself copies nothing into them.
     */
    public String baseUrl;
    public String apiBaseUrl;
    public String communityUrl;
    public String actionLogUrl;
    public boolean useKinesis;
    public String[] kinesisStreamNameList;

    /**
     * store and region share their names with the STORE_ and REGION_ constants, but nothing here
     * checks that they hold one of those values.
     */
    public String store;
    public String region;
    public String providerId;
    public String applicationId;
    public String customUrlScheme;
    public String apiKey;
    public String gcmSenderId;
    public String gcmApiKey;
    public String cognitoPoolId;
    public String cognitoCustomProviderName;
    public String cognitoAuthArn;
    public String cognitoUnauthArn;

    /**
     * These four fields have the same names and types as Session's identityToken,
     * identityTokenDuration, storeAppId and storeKey. Neither class copies values into the other.
     */
    public String identityToken;
    public int identityTokenDuration;
    public String storeAppId;
    public String storeKey;
}
