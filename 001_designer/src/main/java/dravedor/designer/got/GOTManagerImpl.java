/*
 * Keeps every entity definition of eight types in memory as GOTEntityNode objects, in per-type
 * maps keyed by id and by name. initialize reads all entity XML files and registers them in
 * parallel. It picks a caching mode by comparing free heap with the total XML size, starts a
 * background check of the data dictionary against the database, and runs RefGOT.init. Element
 * reads try the per-id cache entry first, then the bulk per-type cache map, and finally reparse
 * the node's XML, caching a copy. The inner per-type maps exist only after initialize has run.
 */
package dravedor.designer.got;

import dravedor.designer.got.ref.RefGOT;
import dravedor.designer.got.vtd.GOTEntityNode;
import dravedor.designer.utils.Dom4jUtils;
import dravedor.erp.framework.cache.CacheHelper;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.exception.ERPExceptionType;
import dravedor.erp.framework.util.ExecutorServiceUtils;
import dravedor.erp.framework.util.FileUtils;
import dravedor.erp.gotmodel.core.EntityType;
import dravedor.erp.gotmodel.core.GOTLocator;
import dravedor.erp.gotmodel.core.LayeredGOTEntityManager;

import info.dravedor.got.database.Database;
import info.dravedor.got.datadictionary.Datadictionary;
import info.dravedor.got.merge.MergeDatabase;
import info.dravedor.got.merge.MergeDatabaseFactory;
import info.dravedor.got.merge.ProgressMonitorAdapter;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RecursiveTask;

import org.apache.commons.io.Charsets;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class GOTManagerImpl implements GOTManager {

	/**
	 * Fork/join parser that turns XML strings into elements keyed by their id attribute. Lists of
	 * 20 or fewer are parsed directly; larger lists are halved. For example, 45 splits into 22 and
	 * 23, and each of those splits again into 11+11 and 11+12.
	 */
	class ParserEntityElementTask extends RecursiveTask<Map<String, Element>> {
		List<String> xmls = new ArrayList<String>();

		/**
		 * Copies the given collection, so a subtask built from a subList view owns its own list.
		 */
		ParserEntityElementTask(Collection<String> xmls) {
			super();
			this.xmls.addAll(xmls);
		}

		@Override
		protected Map<String, Element> compute() {
			if (xmls.size() <= 20) {
				Map<String, Element> entityElements = new HashMap<String, Element>();
				for (String xml : xmls) {
					Element element = Dom4jUtils.parserElement(xml);
					entityElements.put(element.attributeValue("id"), element);
				}
				return entityElements;
			} else {
				ParserEntityElementTask leftTask = new ParserEntityElementTask(xmls.subList(0, xmls.size() / 2));
				leftTask.fork();
				ParserEntityElementTask rightTask = new ParserEntityElementTask(
						xmls.subList(xmls.size() / 2, xmls.size()));
				rightTask.fork();

				// Both halves return new HashMaps, so the left map can take the right one's
				// entries. A duplicate id keeps the right half's element.
				Map<String, Element> entityElements = leftTask.join();
				entityElements.putAll(rightTask.join());

				return entityElements;
			}
		}

	}

	private static Logger log = Logger.getLogger(GOTManager.class);
	/**
	 * Set only by initialize. cacheExpire is handed to CacheHelper as the entry lifetime: 300 or
	 * 120 seconds in the periodic modes, -1 in the full-memory mode, and 0 when caching is off.
	 */
	private boolean cache = false;
	private int cacheExpire = 30;
	/**
	 * Entity type mapped to (id mapped to parsed node); this is the authoritative registry that
	 * every read falls back on.
	 */
	private Map<EntityType, Map<String, GOTEntityNode>> entitysMap = new ConcurrentHashMap<EntityType, Map<String, GOTEntityNode>>();
	/**
	 * Entity type mapped to (name mapped to id); it lets getEntityByName and getEntityNodeByName
	 * reach entitysMap through the id.
	 */
	private Map<EntityType, Map<String, String>> entityNameIdMapping = new ConcurrentHashMap<EntityType, Map<String, String>>();

	@Override
	public void initialize() {
		// Fresh maps replace the old ones, so calling initialize again discards everything
		// registered before.
		entitysMap = new ConcurrentHashMap<EntityType, Map<String, GOTEntityNode>>();
		entitysMap.put(EntityType.Enum, new ConcurrentHashMap<String, GOTEntityNode>());
		entitysMap.put(EntityType.DataType, new ConcurrentHashMap<String, GOTEntityNode>());
		entitysMap.put(EntityType.Table, new ConcurrentHashMap<String, GOTEntityNode>());
		entitysMap.put(EntityType.Form, new ConcurrentHashMap<String, GOTEntityNode>());
		entitysMap.put(EntityType.MenuItem, new ConcurrentHashMap<String, GOTEntityNode>());
		entitysMap.put(EntityType.Menu, new ConcurrentHashMap<String, GOTEntityNode>());
		entitysMap.put(EntityType.Class, new ConcurrentHashMap<String, GOTEntityNode>());
		entitysMap.put(EntityType.Report, new ConcurrentHashMap<String, GOTEntityNode>());

		entityNameIdMapping = new ConcurrentHashMap<EntityType, Map<String, String>>();
		entityNameIdMapping.put(EntityType.Enum, new ConcurrentHashMap<String, String>());
		entityNameIdMapping.put(EntityType.DataType, new ConcurrentHashMap<String, String>());
		entityNameIdMapping.put(EntityType.Table, new ConcurrentHashMap<String, String>());
		entityNameIdMapping.put(EntityType.Form, new ConcurrentHashMap<String, String>());
		entityNameIdMapping.put(EntityType.MenuItem, new ConcurrentHashMap<String, String>());
		entityNameIdMapping.put(EntityType.Menu, new ConcurrentHashMap<String, String>());
		entityNameIdMapping.put(EntityType.Class, new ConcurrentHashMap<String, String>());
		entityNameIdMapping.put(EntityType.Report, new ConcurrentHashMap<String, String>());

		List<File> entityXmls = new ArrayList<File>();
		entityXmls.addAll(
				ObjectContainer.getInstance(GOTLocator.class).getEntityFiles(EntityType.Enum).values());
		entityXmls.addAll(ObjectContainer.getInstance(GOTLocator.class)
				.getEntityFiles(EntityType.DataType).values());
		entityXmls.addAll(
				ObjectContainer.getInstance(GOTLocator.class).getEntityFiles(EntityType.Table).values());
		entityXmls.addAll(
				ObjectContainer.getInstance(GOTLocator.class).getEntityFiles(EntityType.Form).values());
		entityXmls.addAll(ObjectContainer.getInstance(GOTLocator.class)
				.getEntityFiles(EntityType.MenuItem).values());
		entityXmls.addAll(
				ObjectContainer.getInstance(GOTLocator.class).getEntityFiles(EntityType.Menu).values());
		entityXmls.addAll(
				ObjectContainer.getInstance(GOTLocator.class).getEntityFiles(EntityType.Class).values());
		entityXmls.addAll(
				ObjectContainer.getInstance(GOTLocator.class).getEntityFiles(EntityType.Report)
						.values());
		
		// Total size in bytes of all entity files, used to pick a cache mode from the free-heap
		// ratio.
		long xmlByteCounts = 0;
		for (File entityXmlFile : entityXmls) {
			xmlByteCounts = xmlByteCounts + entityXmlFile.length();
		}
		MemoryMXBean memoryMXBean = ManagementFactory.getMemoryMXBean();
		MemoryUsage heapMemory = memoryMXBean.getHeapMemoryUsage();
		// Free heap is the maximum minus the amount in use. For example, 10 MB of XML with 400 MB
		// free fails the 50x test (500 MB) but passes 30x (300 MB), so the 300-second mode is
		// chosen.
		long availableMemory = heapMemory.getMax() - heapMemory.getUsed();
		if (availableMemory >= xmlByteCounts * 50) {
			cache = true;
			cacheExpire = -1;
			log.debug(String.format("GOTMode内存缓存模式，availableMemory：%s KB，EntitySize：%s KB", availableMemory / 1024,
					xmlByteCounts / 1024));
		} else if (availableMemory >= xmlByteCounts * 30) {
			cache = true;
			cacheExpire = 300;// 5分钟
			log.debug(String.format("GOTMode定期缓存，有效期%s s，availableMemory：%s KB，EntitySize：%s KB", cacheExpire,
					availableMemory / 1024, xmlByteCounts / 1024));
		} else if (availableMemory >= xmlByteCounts * 15) {
			cache = true;
			cacheExpire = 120;// 2分钟
			log.debug(String.format("GOTMode定期缓存，有效期%s s，availableMemory：%s KB，EntitySize：%s KB", cacheExpire,
					availableMemory / 1024, xmlByteCounts / 1024));
		} else {
			cache = false;
			cacheExpire = 0;
			log.debug(String.format("GOTMode不采用缓存，availableMemory：%s KB，EntitySize：%s KB", availableMemory / 1024,
					xmlByteCounts / 1024));
		}
		
		// 以流方式解析实体XML，加快加载速度
		long startTimeMills = System.currentTimeMillis();
		// Files are read and registered in parallel. An unreadable file, or a duplicate id or name
		// thrown by addEntity, propagates out of forEach and aborts initialize.
		entityXmls.parallelStream()
				.map(entityFile -> {
						try {
							return FileUtils.readFileToString(entityFile, Charsets.UTF_8);
						} catch (IOException e) {
							throw new ERPException(ERPExceptionType.ERROR, String.format("解析实体节点文件错误：%s", entityFile.getAbsolutePath()), e);
						}
					
					}
				)
				.forEach(this::addEntity);
		
		log.debug(String.format("parse entitys finish %s ms", System.currentTimeMillis() - startTimeMills));
		// A future under the MergeDatabase key holds the difference list. Each entry has tableId,
		// tableName and description, one per mismatch that validateGotDatabase reports through
		// onWorked.
		CacheHelper.putGlobalCache(MergeDatabase.class, MergeDatabase.class.getName(),
				CompletableFuture.supplyAsync(() -> {
					final List<Map<String, String>> structureDifferences = new ArrayList<Map<String, String>>();
					MergeDatabaseFactory.getInstance().validateGotDatabase(
							ObjectContainer.getInstance(Datadictionary.class),
							ObjectContainer.getInstance(Database.class), new ProgressMonitorAdapter() {

								@Override
								public void onWorked(String tableId, String tableName, String message) {
									Map<String, String> structureDifference = new HashMap<String, String>();
									structureDifference.put("tableId", tableId);
									structureDifference.put("tableName", tableName);
									structureDifference.put("description", message);
									structureDifferences.add(structureDifference);
								}

								@Override
								public void onException(Throwable e) {
									// Validation errors are only logged; the future still
									// completes with whatever differences were collected.
									log.error("校验got、database结构一致性错误", e);
								}

								@Override
								public void onComplete() {
									if (structureDifferences.size() > 0) {
										log.warn("XML与数据库不一致");
									}
								}

							});
					return structureDifferences;
				}));
		// Runs only after every entity file has been registered above.
		RefGOT.init();

	}

	public void destroy() {
		// Clearing removes the inner per-type maps too, so lookups need a new initialize
		// afterwards.
		entitysMap.clear();
		entityNameIdMapping.clear();
		try {
			CacheHelper.removeGlobalCache(this, null);
		} catch (Exception e) {

		}

	}

	@Override
	public GOTEntityNode getEntityNode(String entityId) {
		EntityType entityType = ObjectContainer.getInstance(LayeredGOTEntityManager.class)
				.getEntityType(entityId);
		return entitysMap.get(entityType).get(entityId);
	}

	@Override
	public Element getEntity(String entityId) {
		// A cache hit returns a fresh copy, so the caller can change it freely.
		Element element = getEntityCache(entityId);
		if (element != null) {
			return element;
		} else {
			EntityType entityType = ObjectContainer.getInstance(LayeredGOTEntityManager.class)
					.getEntityType(entityId);
			if (entitysMap.get(entityType).containsKey(entityId)) {
				// On a cache miss the node is serialized and parsed again, giving the caller a new
				// element.
				String xml = entitysMap.get(entityType).get(entityId).asXML();
				if (StringUtils.isNotBlank(xml)) {
					element = Dom4jUtils.parserElement(xml);
					// The cache gets its own copy, so later edits to the returned element do not
					// reach it. This does nothing when caching is off.
					putEntityCache(element.createCopy(), cacheExpire);
					return element;
				}
			}
		}
		// Reached for an unregistered id or a node whose XML is blank.
		return null;
	}

	@Override
	public GOTEntityNode getEntityNodeByName(EntityType entityType, String entityName) {
		// An unknown name gives a null id, which is then passed to getEntityNode.
		String entityId = entityNameIdMapping.get(entityType).get(entityName);
		return getEntityNode(entityId);
	}

	@Override
	public Element getEntityByName(EntityType entityType, String entityName) {
		// The name is resolved to an id first, so both caches are checked by id. A blank id skips
		// the cache lookup and returns null below.
		String entityId = entityNameIdMapping.get(entityType).get(entityName);
		Element element = getEntityCache(entityId);
		if (element != null) {
			return element;
		} else {
			// The blank check stops a name missing from entityNameIdMapping from reaching
			// getEntityNode.
			if (StringUtils.isNotBlank(entityId) && entitysMap.get(entityType).containsKey(entityId)) {
				String xml = getEntityNode(entityId).asXML();
				if (StringUtils.isNotBlank(xml)) {
					element = Dom4jUtils.parserElement(xml);
					putEntityCache(element.createCopy(), cacheExpire);
					return element;
				}
			}
		}
		return null;
	}

	@Override
	public Map<String, Element> getEntitys(EntityType entityType) {
		// When it holds every entity of the type, the cached per-type map is returned itself rather
		// than a new map; a map still being filled in the background, or refilled after it expired,
		// is not.
		Map<String, Element> entitysCacheMap = getEntitysCache(entityType);
		// Equal counts mean the background fills from addEntity have put every node of this type
		// into the bulk map.
		if (entitysCacheMap != null && entitysCacheMap.size() == entitysMap.get(entityType).size()) {
			return entitysCacheMap;
		}
		Map<String, Element> entitys = new HashMap<String, Element>();
		List<String> xmls = new ArrayList<String>();
		Iterator<Map.Entry<String, GOTEntityNode>> iterator = entitysMap.get(entityType).entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, GOTEntityNode> entry = iterator.next();
			// getEntity returns a cached copy or a reparsed element; entries for which it returns
			// null are passed to the fork/join parser instead.
			Element element = getEntity(entry.getKey());
			if (element != null) {
				entitys.put(entry.getKey(), element);
			} else {
				xmls.add(entry.getValue().asXML());
			}
		}
		// The parser's map, keyed by id attribute, is merged over the elements already collected.
		entitys.putAll(ExecutorServiceUtils.invoke(new ParserEntityElementTask(xmls)));
		return entitys;
	}

	@Override
	public Map<String, Element> getEntitys() {
		Map<String, Element> entitys = new HashMap<>();
		entitys.putAll(getEntitys(EntityType.Enum));
		entitys.putAll(getEntitys(EntityType.DataType));
		entitys.putAll(getEntitys(EntityType.Table));
		entitys.putAll(getEntitys(EntityType.Form));
		entitys.putAll(getEntitys(EntityType.MenuItem));
		entitys.putAll(getEntitys(EntityType.Menu));
		entitys.putAll(getEntitys(EntityType.Class));
		entitys.putAll(getEntitys(EntityType.Report));
		return entitys;
	}

	public GOTEntityNode addEntity(String xml) {
		// Parsing the node yields its type, id and name; the type picks which inner maps receive
		// it.
		GOTEntityNode entityNode = GOTEntityNode.parse(xml);
		EntityType entityType = entityNode.getEntityType();
		// Ids and names must both be unique within a type; either duplicate throws ERPException.
		// putIfAbsent checks and registers in one step, as initialize registers files in parallel.
		if (entitysMap.get(entityType).putIfAbsent(entityNode.getId(), entityNode) != null) {
			// 不允许相同实体Id存在
			throw new ERPException(ERPExceptionType.ERROR,
					String.format("%s存在相同Id【%s】实体节点", entityNode.getNodeType(), entityNode.getId()));

		}
		if (entityNameIdMapping.get(entityType).putIfAbsent(entityNode.getName(), entityNode.getId()) != null) {
			// 不允许相同实体name存在
			throw new ERPException(ERPExceptionType.ERROR,
					String.format("%s存在相同name【%s】实体节点", entityNode.getNodeType(), entityNode.getName()));
		}
		// Filling the bulk cache in the background lets initialize return before every element is
		// cached; getEntitys checks sizes for this reason.
		if (cache) {
			CompletableFuture.runAsync(() -> {
				Element element = Dom4jUtils.parserElement(xml);
				putEntitysCache(element, cacheExpire);
			});
		}
		return entityNode;
	}

	@Override
	public void removeEntity(String entityId) {
		EntityType entityType = ObjectContainer.getInstance(LayeredGOTEntityManager.class)
				.getEntityType(entityId);
		// The element is fetched first because its name attribute is needed to remove the name
		// mapping; the node map is keyed only by id.
		Element element = getEntity(entityId);
		if (element != null) {
			entitysMap.get(entityType).remove(entityId);
			entityNameIdMapping.get(entityType).remove(element.attributeValue("name"));
			// Removes both the per-id cache entry and the bulk map entry, so neither can bring
			// back the removed entity.
			removeEntityCache(element);
		}
	}

	private Element getEntityCache(String entityId) {
		// A blank id, such as a name missing from entityNameIdMapping, never reaches CacheHelper.
		if (StringUtils.isBlank(entityId)) {
			return null;
		}
		Element cacheElement = (Element) CacheHelper.getGlobalCache(this, entityId);
		if (cacheElement == null) {
			EntityType entityType = ObjectContainer.getInstance(LayeredGOTEntityManager.class)
					.getEntityType(entityId);
			// Falls back to the bulk per-type map that addEntity fills in the background.
			Map<String, Element> entitysCache = getEntitysCache(entityType);
			if (entitysCache != null) {
				cacheElement = entitysCache.get(entityId);
			}
		}
		if (cacheElement != null) {
			// A hit re-puts the element under its id. This renews the per-id entry's lifetime and
			// promotes a bulk-map hit to a per-id entry.
			putEntityCache(cacheElement, cacheExpire);
			// 克隆一份返回，避免应用层对缓存数据污染
			return DocumentHelper.createDocument(cacheElement.createCopy()).getRootElement();
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Element> getEntitysCache(EntityType entityType) {
		Map<EntityType, Map<String, Element>> entityTypesCache = (Map<EntityType, Map<String, Element>>) CacheHelper
				.getGlobalCache(this, "Entitys");
		if (entityTypesCache != null) {
			return entityTypesCache.get(entityType);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private synchronized void putEntitysCache(Element entityElement, int cacheExpire) {
		if (!cache) {
			return;
		}
		// The bulk map gets its expiry only when it is first created; later puts add to it without
		// renewing that expiry. Synchronized, so the background puts from addEntity create one map.
		Map<EntityType, Map<String, Element>> entitysCache = (Map<EntityType, Map<String, Element>>) CacheHelper
				.getGlobalCache(this, "Entitys");
		if (entitysCache == null) {
			entitysCache = new ConcurrentHashMap<EntityType, Map<String, Element>>();
			CacheHelper.putGlobalCache(this, "Entitys", entitysCache, cacheExpire);
		}
		// The element's tag name must equal an EntityType constant; valueOf throws
		// IllegalArgumentException otherwise.
		EntityType entityType = EntityType.valueOf(entityElement.getName());
		if (!entitysCache.containsKey(entityType)) {
			entitysCache.put(entityType, new ConcurrentHashMap<String, Element>());
		}
		// A later element with the same id replaces the earlier one in the per-type bulk map.
		entitysCache.get(entityType).put(entityElement.attributeValue("id"), entityElement);
	}

	/**
	 * Each put replaces the entry under the element's id and starts its lifetime again; it does
	 * nothing when caching is off.
	 */
	private void putEntityCache(Element entityElement, int cacheExpire) {
		if (!cache) {
			return;
		}
		CacheHelper.putGlobalCache(this, entityElement.attributeValue("id"), entityElement, cacheExpire);
	}

	@SuppressWarnings("unchecked")
	private void removeEntityCache(Element entityElement) {
		CacheHelper.removeGlobalCache(this, entityElement.attributeValue("id"));
		Map<EntityType, Map<String, Element>> entitysCache = (Map<EntityType, Map<String, Element>>) CacheHelper
				.getGlobalCache(this, "Entitys");
		if (entitysCache != null) {
			EntityType entityType = EntityType.valueOf(entityElement.getName());
			if (entitysCache.containsKey(entityType)) {
				entitysCache.get(entityType).remove(entityElement.attributeValue("id"));
			}
		}
	}
}
