/*
 * Turns catalog data (products, components, relationships and download servers) into selectable
 * products and downloads their component archives. configure must run first: it fills four lists
 * that createDownloadableProducts reads to build one DownloadableAvailableProduct per product,
 * summing component sizes and linking dependencies by base code. The size and dependency queries
 * answer only for those inner products, and return zero or an empty array for any other Product.
 * download fetches each component of a product into the archives folder under the install folder,
 * trying servers in their configured order, and adds the byte count each fetch reports to a
 * running total that getBytesDownloaded returns.
 */
package com.mathworks.installwizard.model;

import com.mathworks.install.AvailableProduct;
import com.mathworks.install.Product;
import com.mathworks.installwizard.command.DownloadManager;
import com.mathworks.installwizard.resources.ResourceKeys;
import com.mathworks.instutil.Downloader;
import com.mathworks.instutil.IOObserver;
import com.mathworks.instutil.logging.AppLogger;
import com.mathworks.internal.dws.client.v3.Relationship;
import com.mathworks.internal.dws.client.v3.Server;
import com.mathworks.internal.dws.client.v3.SoftwareProduct;
import com.mathworks.internal.dws.client.v3.SoftwareProductComponent;
import com.mathworks.webproxy.ProxyConfiguration;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class DownloadManagerImpl implements DownloadManager {

    /**
     * getDependencies returns this for products this manager did not create, so callers get an
     * empty array rather than null.
     */
    private static final Product[] EMPTY_PRODUCT_ARRAY = new Product[0];

    /**
     * These catalog lists belong to this manager; configure clears and refills them, and
     * createDownloadableProducts and download read them later.
     */
    private final Collection<SoftwareProduct> products;
    private final Collection<SoftwareProductComponent> components;
    private final Collection<Relationship> rels;
    private final Collection<Server> serverList;
    
    private final Downloader downloader;
    private final AppLogger appLogger;
    private final ProxyConfiguration proxyConfiguration;
    /**
     * Every product this manager creates reports this architecture string.
     */
    private final String arch;

    /**
     * Only notifyCouldNotConnect sets this, and nothing in this class clears it again.
     */
    private boolean couldNotConnect;
    /**
     * Holds the running total of the byte counts the downloader returns, summed over every
     * download call for the life of this object.
     */
    private long bytesDownloaded;
	
    public DownloadManagerImpl(final Downloader downloader, 
			       final AppLogger appLogger,
			       final ProxyConfiguration proxyConfiguration,
			       final String arch) {

	this.downloader  = downloader;
	this.appLogger = appLogger;
	this.proxyConfiguration = proxyConfiguration;
	this.arch = arch;

	this.products = new ArrayList<SoftwareProduct>();
	this.components = new ArrayList<SoftwareProductComponent>();
	this.rels = new ArrayList<Relationship>();
	this.serverList = new ArrayList<Server>();

	couldNotConnect = false;
	bytesDownloaded = 0;
    }

    /*
       @see com.mathworks.installwizard.command.DownloadManager#configure(com.mathworks.internal.dws.client.v3.SoftwareProduct[], com.mathworks.internal.dws.client.v3.SoftwareProductComponent[], com.mathworks.internal.dws.client.v3.Relationship[], com.mathworks.internal.dws.client.v3.Server[])
    */
    public void configure(SoftwareProduct[] products, 
			  SoftwareProductComponent[] components,
			  Relationship[] relationships,
			  Server[] servers) {

	// Clearing first makes a second call replace the previous catalog instead of adding to it, and
	// a rejected call leaves all four lists empty.
	this.products.clear();
	this.components.clear();
	this.rels.clear();
	this.serverList.clear();
	
	// Products, components and servers are all required; if any one is null, nothing is stored.
	// Relationships are optional, and without them no dependencies get linked.
	if(products != null && components != null && servers != null) {
	    this.products.addAll( Arrays.asList( products ) );
	    this.components.addAll( Arrays.asList( components ) );
	    if (relationships != null ) {
		this.rels.addAll(Arrays.asList(relationships));
	    }	    
	    this.serverList.addAll( Arrays.asList( servers ) );
	}
    }
        
    /*
      @see com.mathworks.installwizard.command.DownloadManager#createDownloadableProducts()
    */
    public AvailableProduct[] createDownloadableProducts() {
	final Collection<DownloadableAvailableProduct> productList =
	    new ArrayList<DownloadableAvailableProduct>();

	// Indexing components by unique id lets each product's component ids resolve in one lookup
	// each; a duplicate id keeps the last component.
	final Map<String, SoftwareProductComponent> componentMap =
	    new HashMap<String, SoftwareProductComponent>();
	for(final SoftwareProductComponent component : components) {
            componentMap.put(component.getUniqueId(), component);
        }
	
	final Map<String, Relationship> relMap =
	    new HashMap<String, Relationship>();
	for (final Relationship relationship : rels) {
	    relMap.put(relationship.getUniqueId(), relationship); 
	}
	
	// This map is keyed by base code, so when two products share a base code only the later one is
	// kept here, and dependencies are attached to that later product.
	final Map<String, DownloadableAvailableProduct> basecodeProductMap =
	    new HashMap<String, DownloadableAvailableProduct>();
	for(final SoftwareProduct product : products) {
	    final Collection<SoftwareProductComponent> productComponents =
		new ArrayList<SoftwareProductComponent>();

	    long uncompressedsize = 0L;
	    long downloadsize = 0L;
	    // For a product whose components have download sizes of 100 and 250 bytes, downloadsize
	    // ends at 350; uncompressedsize takes only the first size-on-disk entry of each component.
	    final String [] componentIDs = product.getComponentIds().getItem();
	    for( final String componentID : componentIDs ) {
		final SoftwareProductComponent component =
		    componentMap.get(componentID);

		uncompressedsize += component.getSizeOnDisk().getItem()[0];	
		downloadsize += component.getSize();

		productComponents.add(component);
	    }
	    
      final DownloadableAvailableProduct downloadableProduct =
        new DownloadableAvailableProduct(
        product.getProductNumber(),
        product.getLegalName(),
        product.getVersionNumber(),
        uncompressedsize,
        downloadsize,
        productComponents.toArray(new SoftwareProductComponent[productComponents.size()]));
	    // Every product is registered before any dependency is resolved, so a relationship may
	    // point at a product that is listed later.
	    basecodeProductMap.put(getBaseCode(product), downloadableProduct);
	    productList.add(downloadableProduct);
	}

	/* Fill in the dependencies using BaseCode as the key */
	for(final SoftwareProduct product : products) {
	    // A product whose relationship id array is null gets no dependencies.
	    final String [] relIDs = product.getRelationshipIds().getItem();
	    if(relIDs != null) {
		for(final String relID : relIDs) {

		    final String baseCodeKey = getBaseCode(product);

		    final DownloadableAvailableProduct targetProduct =
			basecodeProductMap.get(baseCodeKey);
		    
		    // A relationship id missing from the configured relationships yields null here, and
		    // the dependency is then unknown.
		    final Relationship rel = relMap.get(relID);

		    // The related product value is looked up directly in the base-code map, so it must
		    // equal a base code, not a full unique id.
		    final DownloadableAvailableProduct dependency =
			rel == null ? null : basecodeProductMap.get(rel.getRelatedSoftwareProduct());
		    

		    // An unknown relationship or related product is logged and skipped so one bad link
		    // does not stop the product list from being built.
		    if (dependency == null) {
		      appLogger.logMsg("Bogus dependency:" + baseCodeKey + "->" + relID);
		    }
		    else {

		      targetProduct.addDependency(dependency);							
		    }
		}
	    }
	}
	return productList.toArray(new AvailableProduct[productList.size()]);
    }

    /**
     * Extracts the middle segment of an id shaped like prefix::CODE::suffix, so "a::ML::b" gives
     * "ML". Because the first \S+ is greedy, "a::b::c::d" gives "c". An id with no match is
     * returned unchanged and becomes its own key.
     */
    private static String getBaseCode(final SoftwareProduct product) {
	return product.getUniqueId().replaceAll("\\S+::(\\w+)::\\S+", "$1");
    }
    
    /*
      @see com.mathworks.installwizard.command.DownloadManager#getDownloadSize(com.mathworks.install.Product)
    */
    public long getDownloadSize(final Product product) {
	// Sizes come only from products built by createDownloadableProducts; any other Product counts
	// as 0 bytes.
	if (product instanceof DownloadableAvailableProduct) {
	     return ((DownloadableAvailableProduct)product).getDownloadSize();
	}
	return 0L;
    }
    
    /*
      @see com.mathworks.installwizard.command.DownloadManager#getUncompressedByteSize(com.mathworks.install.AvailableProduct)
    */
    public long getUncompressedByteSize(final AvailableProduct product) {
	if (product instanceof DownloadableAvailableProduct) {
	     return ((DownloadableAvailableProduct)product).getUncompressedByteSize();
	}
	return 0L;
    }
    
    /*
      @see com.mathworks.installwizard.command.DownloadManager#getBytesToBeDownloaded(com.mathworks.install.AvailableProduct[])
    */
    public long getBytesToBeDownloaded(final AvailableProduct... products) {
	// Counts only products whose canInstall is true, meaning selected with overwrite allowed; the
	// Product[] overload below counts every product.
	long bytes = 0L;
	for (final AvailableProduct product : products) {
	    if (product.canInstall()) {
		bytes += getDownloadSize(product);
	    }
	}
	return bytes;
    }

    /*
      @see com.mathworks.installwizard.command.DownloadManager#getBytesToBeDownloaded(com.mathworks.install.Product[])
    */
    public long getBytesToBeDownloaded(final Product[] products) {
	// Unlike the AvailableProduct overload, this one applies no canInstall filter.
	long bytes = 0L;
	for (final Product product : products) {
	    bytes += getDownloadSize(product);
	}
	return bytes;
    }

    /*
      @see  com.mathworks.installwizard.command.DownloadManager#getArchivesFolder(java.io.File)
    */
    public File getArchivesFolder(final File installFolder) {
	// Archives go to an "archives" subfolder of the install folder, and download writes each
	// component file there.
	return new File(installFolder,
			"archives");
    }
    
    
    /*
      @see com.mathworks.installwizard.command.DownloadManager#couldNotConnect()
    */
    public boolean couldNotConnect() {
	return couldNotConnect;
    }
    
    /*
      @see com.mathworks.installwizard.command.DownloadManager#notifyCouldNotConnect()
    */
    public void notifyCouldNotConnect() {
	couldNotConnect = true;
    }
    
    /*
      @see com.mathworks.installwizard.command.DownloadManager#getBytesDownloaded()
    */
    public long getBytesDownloaded() {
	return bytesDownloaded;
    }
    
    /*
      @see com.mathworks.installwizard.command.DownloadManager#getDependencies(com.mathworks.install.Product)
    */
    public Product[] getDependencies(final Product product) {
	if (product instanceof DownloadableAvailableProduct) {
	    return ( (DownloadableAvailableProduct) product).getDependencies();
	}
	return EMPTY_PRODUCT_ARRAY;

    }
    
    /*
      @see com.mathworks.installwizard.command.DownloadManager#download(com.mathworks.install.Product, java.io.File, com.mathworks.instutil.IOObserver)
    */
    public void download(final Product product,
			 final File installFolder,
			 final IOObserver observer) throws IOException,
	    InterruptedException {
	// Products of any other type are ignored, with no log entry and no download.
	if (product instanceof DownloadableAvailableProduct) {
	    final DownloadableAvailableProduct downloadableProduct =
		(DownloadableAvailableProduct) product;
	    
	    final String productName = product.getName();
	    appLogger.logMsg(
			     ResourceKeys.LOG_DOWNLOAD_START.getString(
								       productName,
								       downloadableProduct
								       .getDownloadSize()));
	    
	    // getComponents hands back a copy, so this loop cannot alter the array the product stores.
	    for (final SoftwareProductComponent component : downloadableProduct.getComponents()) {
		
		boolean downloaded = false;
		// Try each server in turn until one delivers the component
		for(final Iterator<Server> it = this.serverList.iterator(); !downloaded && it.hasNext();) {
		    
		    final Server server = it.next(); 
		    // The URL is a plain concatenation of transport, server and component path with no
		    // separator added, so any separators must already be in those values.
		    final URL downloadURL = new URL(server.getTransport() + server.getServer() + component.getComponentPath());	
		    
		
		    try {

		        // The downloader receives the expected MD5 checksum along with the target file;
		        // the count it returns is added to the total before the component is marked done.
		        this.bytesDownloaded += downloader.download(proxyConfiguration, downloadURL, new File(
			                    getArchivesFolder(installFolder), component.getFileName()),
                            component.getMd5CheckSum(),
			    observer);
		        downloaded = true;
		    }
		    catch (final FileNotFoundException fnfe) {
		        // A missing file on one server moves on to the next, and the exception is rethrown
		        // only when the last server also lacks it. Any other IOException ends the whole
		        // download at once, and with no servers configured no component is fetched.
		        if(!it.hasNext()) {
			    throw fnfe;
		        }
		    }
		}
	    }

            // This is logged only after every component has been fetched.
            appLogger.logMsg(ResourceKeys.LOG_DOWNLOAD_END.getString(productName));
	}
    }

    /**
     * This is a non-static inner class so that getArchitecture can read the manager's arch field.
     */
    private class DownloadableAvailableProduct implements
    AvailableProduct {
	
	
	/**
	 * Both flags start true, so a new product can install until it is deselected or overwrite is
	 * turned off.
	 */
	private boolean isSelected;
	private int number;
	private boolean isOverwrite;
	private String name;
	private String version;
	private long uncompressedByteSize;
	private long downloadSize;
	/**
	 * addDependency fills this during createDownloadableProducts.
	 */
	private Collection<Product> dependencies;
	private SoftwareProductComponent[] comps;
    
        DownloadableAvailableProduct(final int number,
				     final String name,
				     final String version,
				     final long uncompressedByteSize,
				     final long downloadSize,
				     final SoftwareProductComponent[] comps) {
	    
	    this.isSelected = true;
	    this.isOverwrite = true;
	    
	    this.version = version;
	    this.number = number;
	    this.name = name;
	    this.uncompressedByteSize = uncompressedByteSize;
	    this.downloadSize = downloadSize;
	    // Cloning here and in getComponents keeps the array private to this product, though the
	    // component objects themselves are shared.
	    this.comps = comps.clone();
	    this.dependencies = new ArrayList<Product>();
	}
	
	public boolean isSelected() {
	    return isSelected;
	}
	
	public void setSelected(final boolean isSelected) {
	    this.isSelected = isSelected;
	}
	
	public int getProductNumber() {
	    return number;
	}
	
	public void setOverwrite(final boolean isOverwrite) {
	    this.isOverwrite = isOverwrite;
	}
	
	public boolean canInstall() {
	    return isSelected && isOverwrite;
	}
	
	public String getVersion() {
	    return version;
	}
	
	public boolean isControlling() {
	    // Product number 1 is the one treated as controlling.
	    return number == 1;
	}
	
	public String getArchitecture() {
	    return arch;
	}
	
	public String getName() {
	    return name;
	}
	
	public String getNameAndVersion() {
	    return name + ' ' + version;
	}
	
	public long getDownloadSize() {
	    return downloadSize;
	}
	
	public long getUncompressedByteSize() {
	    return uncompressedByteSize;
	}
	
	public Product[] getDependencies() {
	    // Each call returns a fresh array, so callers cannot change the stored list.
	    return this.dependencies.toArray( new Product[this.dependencies.size()] );
	}
    
        public void addDependency(final Product dependency) {
	    this.dependencies.add(dependency);
	}
    
        SoftwareProductComponent[] getComponents() {
       	    return comps.clone();
        }
    }    
}
