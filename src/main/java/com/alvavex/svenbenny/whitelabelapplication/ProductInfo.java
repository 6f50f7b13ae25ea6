/*
 * Models one catalogue product, either an issue or a subscription, built from a service issue or
 * subscription, a billing store record, an unpacked issue folder, or an Android parcel. Each
 * source fills only its own fields and then calls setAliases, which copies the primary fields into
 * the second set of public names and computes the sort key. So setAliases has to run after every
 * change to the primary fields, or readers of the alias names see stale values. Only part of the
 * state is carried across a parcel.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.alvavex.svenbenny.billing.IssueRecord;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusIssue;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusSubscription;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Fields are public or package-visible and are written directly by the fill methods below, so an
 * object can mix values from several sources, for example store price data from fromRecord on top
 * of service data from fromIssue.
 */
public class ProductInfo implements Parcelable {

    public String title;
    public String description;
    public String price;
    public String productIdentifier;
    public long id = -1;
    // 0: issue, 1: subscription, -1: unset
    public int sourceType;
    public boolean entitled;
    public int mibId;
    public String contentUrl;
    public String imageUrl;
    public List<String> previewImages;
    public Date releaseDate;
    public String localPath;
    public boolean local = false;
    String extraId;
    private boolean available;
    public boolean displayInIssuesGrid;
    private String imageWidth;
    private String imageHeight;

    /**
     * Set to -1 by the no-arg constructor and to 0 by fromRecord when the record has no price
     * value.
     */
    int priceValue;
    // From the store record, for the purchase analytics
    public String currencyCode;
    public long priceMicros;

    // The names other classes read the fields above under, set by setAliases wherever those
    // fields are filled.
    public String name;
    public String sku;
    public int type;
    public int productType;
    public int subscriptionType;
    public int number;
    public String thumbnailUrl;
    public String coverImageUrl;
    public String coverImage;
    public String downloadUrl;
    public Date publishDate;
    public boolean imported;
    public boolean downloadable;
    public String productId;
    // The unpacked issue folder; AppSession clears it when the issue is deleted.
    public String filePath;
    // ProductSet's order: subscriptions first, then ascending id, as SubscriptionsFirstComparator
    // compares.
    long sortKey;

    /**
     * The -1 values mark id, sourceType, mibId and priceValue as not yet filled. The other
     * constructors do not call this one, so they start those fields at the Java defaults until a
     * fill method sets them.
     */
    public ProductInfo() { priceValue = -1; id = -1; sourceType = -1; mibId = -1; }

    public ProductInfo(ServicePlusIssue issue) {
        fromIssue(issue);
    }

    public ProductInfo(ServicePlusSubscription sub) {
        fromSubscription(sub);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is a contract with the Parcel constructor, which must read the same fields
     * in the same order and with the same types. Fields not written here, such as local,
     * priceValue, currencyCode and extraId, are not restored on the other side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(price);
        dest.writeString(productIdentifier);
        dest.writeLong(id);
        dest.writeInt(sourceType);
        dest.writeByte((byte) (entitled ? 1 : 0));
        dest.writeInt(mibId);
        dest.writeString(contentUrl);
        dest.writeString(imageUrl);
        dest.writeList(previewImages);
        dest.writeByte((byte) (available ? 1 : 0));
        dest.writeByte((byte) (displayInIssuesGrid ? 1 : 0));
        dest.writeString(imageWidth);
        dest.writeString(imageHeight);
        // A null releaseDate travels as -1, which the reader turns back into null.
        dest.writeLong(releaseDate != null ? releaseDate.getTime() : -1L);
        dest.writeString(localPath);
    }

    protected ProductInfo(Parcel in) {
        title = in.readString();
        description = in.readString();
        price = in.readString();
        productIdentifier = in.readString();
        id = in.readLong();
        sourceType = in.readInt();
        entitled = in.readByte() != 0;
        mibId = in.readInt();
        contentUrl = in.readString();
        imageUrl = in.readString();
        previewImages = new ArrayList<>();
        // readList with a null class loader is enough here because the list holds only strings.
        in.readList(previewImages, null);
        available = in.readByte() != 0;
        displayInIssuesGrid = in.readByte() != 0;
        imageWidth = in.readString();
        imageHeight = in.readString();
        long d = in.readLong();
        releaseDate = d != -1 ? new Date(d) : null;
        localPath = in.readString();
        // Rebuilds the alias fields, because they are not part of the parcel.
        setAliases();
    }

    public static final Creator<ProductInfo> CREATOR = new Creator<ProductInfo>() {
        @Override
        public ProductInfo createFromParcel(Parcel in) {
            return new ProductInfo(in);
        }

        @Override
        public ProductInfo[] newArray(int size) {
            return new ProductInfo[size];
        }
    };

    @Override
    public String toString() {
        return "ProductInfo{" +
                "mTitle='" + title + '\'' +
                ", mPrice='" + price + '\'' +
                ", mProductIdentifier='" + productIdentifier + '\'' +
                ", mId=" + id +
                ", mType=" + sourceType +
                '}';
    }

    /**
     * Builds a local issue from an unpacked folder. It throws IllegalArgumentException unless the
     * folder holds an issue.xml file. Parse errors are only printed, so any values read before the
     * error are kept.
     */
    public ProductInfo(File issueDir) {
        File issueXmlFile = new File(issueDir.getAbsolutePath() + File.separator + "issue.xml");
        if (!issueXmlFile.exists() || !issueXmlFile.isFile()) {
            throw new IllegalArgumentException("The issue directory must contain a issue.");
        }

        sourceType = 0;
        entitled = true;
        localPath = issueDir.getAbsolutePath();
        // The default description is the folder's last-modified time. readExportFile replaces it
        // later if export.xml has a description element.
        if (description == null) {
            description = String.valueOf(
                    DateFormat.format("MMM dd, yyyy h:mm AA", issueDir.lastModified()));
        }

        local = true;

        FileInputStream fis = null;
        String vertical = null;
        String date = null;

        try {
            fis = new FileInputStream(issueXmlFile);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser pullParser = factory.newPullParser();

            pullParser.setInput(fis, null);
            int eventType = pullParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // Tag names are matched case-insensitively. If a tag appears more than once,
                    // the last one wins.
                    if (pullParser.getName().equalsIgnoreCase("brand")) {
                        title = pullParser.nextText();
                    } else if (pullParser.getName().equalsIgnoreCase("verticals")) {
                        // Advances to the first child start tag of <verticals>, or to its end tag
                        // when it has none. Only that first child's link attribute is used.
                        int event;
                        while ((event = pullParser.next()) != XmlPullParser.START_TAG
                                && event != XmlPullParser.END_TAG) {
                        }
                        if (event == XmlPullParser.START_TAG) {
                            vertical = pullParser.getAttributeValue(null, "link");
                        }
                    } else if (pullParser.getName().equalsIgnoreCase("publication-date")) {
                        date = pullParser.nextText();
                    }
                }
                eventType = pullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }

        // The thumbnail path is built as verticals/<link>/thumbnails/<link>_stwt_00. Only the JPG
        // is checked on disk, and the PNG is used otherwise without checking that it exists.
        if (vertical != null) {
            String imgPath = issueDir.getAbsolutePath() + File.separator
                    + "verticals" + File.separator
                    + vertical + File.separator
                    + "thumbnails" + File.separator
                    + vertical;

            File jpg = new File(imgPath + "_stwt_00.jpg");

            if (!jpg.exists()) {
                // Not a JPG. Try a PNG
                imageUrl = "file://" + imgPath + "_stwt_00.png";
            } else {
                imageUrl = "file://" + imgPath + "_stwt_00.jpg";
            }
        }

        // This pattern has no seconds field and treats Z as a literal, so the time is read in the
        // device's default time zone. A parse failure leaves releaseDate null.
        if (!TextUtils.isEmpty(date)) {
            try {
                releaseDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'",
                        Locale.getDefault()).parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Runs after issue.xml has been read, so its title and description override the brand
        // title and the default description.
        File exportFile = new File(issueDir.getAbsolutePath() + File.separator + "export.xml");
        readExportFile(exportFile);
        setAliases();
    }

    /**
     * Copies values and does not link them, so later changes to the primary fields show in the
     * aliases only after another call. All five int aliases take the sourceType value.
     */
    private void setAliases() {
        name = title;
        sku = productIdentifier;
        type = productType = subscriptionType = number = sourceType;
        thumbnailUrl = coverImageUrl = coverImage = imageUrl;
        downloadUrl = contentUrl;
        publishDate = releaseDate;
        imported = local;
        downloadable = displayInIssuesGrid;
        productId = filePath = localPath;
        // Subscriptions sort before issues. For example, a subscription with id 5 gets key 5, and
        // an issue with id 5 gets 4294967296 + 5 = 4294967301. So every issue follows every
        // subscription as long as ids are non-negative and below 2^32.
        sortKey = (sourceType == 1 ? 0 : 1L << 32) + id;
    }

    /**
     * Does nothing when the file is missing. Otherwise it fills title and description from the
     * matching elements, keeping the last occurrence of each.
     */
    private void readExportFile(File file) {
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser pullParser = factory.newPullParser();

                pullParser.setInput(fis, null);
                int eventType = pullParser.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        if (pullParser.getName().equalsIgnoreCase("title")) {
                            title = pullParser.nextText();
                        } else if (pullParser.getName().equalsIgnoreCase("description")) {
                            description = pullParser.nextText();
                        }
                    }
                    eventType = pullParser.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Overwrites sourceType with the record's type and adds store pricing. It leaves title, id and
     * image fields as they are.
     */
    public final void fromRecord(IssueRecord record) {
        sourceType = record.type;
        price = record.price;
        productIdentifier = record.productIdentifier;
        // A missing price value becomes 0, and a non-numeric one makes Integer.parseInt throw
        // NumberFormatException.
        priceValue = record.priceValue != null ? Integer.parseInt(record.priceValue) : 0;
        extraId = record.extraId;
        currencyCode = record.currencyCode;
        priceMicros = record.priceMicros;
        setAliases();
    }

    public final void update(IssueRecord record) {
        fromRecord(record);
    }

    public final void update(ServicePlusIssue issue) {
        fromIssue(issue);
    }

    public final void update(ServicePlusSubscription sub) {
        fromSubscription(sub);
    }

    public final void fromIssue(ServicePlusIssue issue) {
        title = issue.getTitle();
        description = issue.getDescription();
        // makes sure the billing helper exists
        BillingHelper.getInstance();
        productIdentifier = issue.getProductIdentifier(BillingHelper.getStoreKey());
        id = issue.getId();
        sourceType = 0;
        entitled = issue.isEntitled();
        mibId = issue.getMibId();
        contentUrl = issue.getContentUrl();
        displayInIssuesGrid = true;
        // When the service manager is not initialized, imageUrl and localPath keep their previous
        // values, which may be null.
        if (ServicePlusManager.INSTANCE.initialized) {
            ServicePlusManager manager = ServicePlusManager.INSTANCE;
            if (!manager.initialized) {
                throw new IllegalStateException("ServicePlusManager has not been initialized");
            }
            // The template placeholders are filled with the issue id, a fixed width of 344 and an
            // empty height. With no appConfig, imageUrl becomes null.
            imageUrl = manager.appConfig == null ? null
                    : manager.appConfig.getIssueImageUrlTemplate().replace("<id>", String.valueOf(id))
                    .replace("<width>", "344").replace("<height>", "");
            // The issue folder path is the manager's issuesDirectory with the numeric id appended
            // as-is, so it only works if issuesDirectory already ends in a separator.
            localPath = ServicePlusManager.INSTANCE.issuesDirectory + String.valueOf(id);
        }
        // The list is replaced and not merged, so repeated updates do not pile up preview images.
        previewImages = new ArrayList<>();
        if (issue.getPreviewImages() != null) {
            previewImages.addAll(issue.getPreviewImages());
        }
        if (issue.getReleaseDate() != null) {
            try {
                // Unlike the issue.xml format, this pattern expects seconds. On a parse failure,
                // or when no release date is given, releaseDate keeps its earlier value.
                releaseDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())
                        .parse(issue.getReleaseDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        setAliases();
    }

    /**
     * Unlike fromIssue, this does not touch entitled, mibId, contentUrl or localPath, so those
     * keep whatever an earlier fill left.
     */
    public final void fromSubscription(ServicePlusSubscription sub) {
        title = sub.getTitle();
        description = sub.getDescription();
        // makes sure the billing helper exists
        BillingHelper.getInstance();
        productIdentifier = sub.getProductIdentifier(BillingHelper.getStoreKey());
        id = sub.getId();
        sourceType = 1;
        available = sub.isAvailable();
        displayInIssuesGrid = sub.displayInIssuesGrid();
        imageWidth = sub.getImageWidth();
        imageHeight = sub.getImageHeight();
        if (ServicePlusManager.INSTANCE.initialized) {
            ServicePlusManager manager = ServicePlusManager.INSTANCE;
            if (!manager.initialized) {
                throw new IllegalStateException("ServicePlusManager has not been initialized");
            }
            imageUrl = manager.appConfig == null ? null
                    : manager.appConfig.getSubscriptionImageUrlTemplate().replace("<id>", String.valueOf(id))
                    .replace("<width>", "344").replace("<height>", "");
        }
        previewImages = new ArrayList<>();
        if (sub.getSecondaryImages() != null) {
            for (String url : sub.getSecondaryImages()) {
                // Each secondary image URL gets the same width-344, empty-height substitution as
                // the main image template.
                previewImages.add(url.replace("<width>", "344").replace("<height>", ""));
            }
        }
        setAliases();
    }
}
