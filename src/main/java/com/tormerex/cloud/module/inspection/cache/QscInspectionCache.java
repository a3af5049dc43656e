/*
 * Keeps a lazily loaded, process-wide map from inspection id to QSCInspection, backed by
 * CacheStore under QSCINSPECTION_CACHE. Readers and writers call ensureLoaded first, and edits
 * change the in-memory objects. saveToCache writes the whole map back, while clear drops the
 * memory copy so the next access reloads it.
 */
package com.tormerex.cloud.module.inspection.cache;

import android.text.TextUtils;

import com.tormerex.cloud.bean.JsonType;
import com.tormerex.cloud.bean.inspection.QSCInspection;
import com.tormerex.cloud.bean.inspection.QSCInspectionStore;
import com.tormerex.cloud.cache.CacheStore;
import com.tormerex.cloud.util.LogManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QscInspectionCache {

	private static Map<String, QSCInspection> inspections;

	public static void clear() {
		inspections = null;
	}

	/**
	 * If the load fails or returns nothing, this falls back to a new empty map, so later reads and
	 * writes do not see a null map.
	 */
	public static void ensureLoaded() {
		if (inspections == null) {
			try {
				inspections = CacheStore.get(CacheStore.CacheKey.QSCINSPECTION_CACHE, new JsonType<HashMap<String, QSCInspection>>() {
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (inspections == null) {
				inspections = new HashMap<>();
			}
		}
	}

	public static QSCInspection getInspection(String inspectionTaskId) {
		ensureLoaded();
		return inspections.get(inspectionTaskId);
	}

	/**
	 * Entries are keyed by inspection.Id, so an existing entry with the same id is replaced.
	 */
	public static void putInspection(QSCInspection inspection) {
		ensureLoaded();
		inspections.put(inspection.Id, inspection);
	}

	public static QSCInspectionStore findStoreByTenant(List<QSCInspectionStore> stores, String tenantId) {
		if (stores != null && stores.size() > 0) {
			for (QSCInspectionStore store : stores) {
				if (TextUtils.equals(tenantId, store.TenantId)) {
					return store;
				}
			}
		}
		return null;
	}

	/**
	 * Removes only the first store whose TenantId matches and returns at once, so the list is not
	 * iterated after it changes. Returns false if the inspection, its stores or a match is
	 * missing.
	 */
	public static boolean removeStore(String inspectionId, String tenantId) {
		QSCInspection inspection = getInspection(inspectionId);
		if (inspection != null) {
			if (inspection.InspectionStores != null && inspection.InspectionStores.size() > 0) {
				for (QSCInspectionStore store : inspection.InspectionStores) {
					if (TextUtils.equals(tenantId, store.TenantId)) {
						return inspection.InspectionStores.remove(store);
					}
				}
			}
		}
		return false;
	}

	public static List<QSCInspectionStore> getStores(String inspectionTaskId) {
		QSCInspection inspection = getInspection(inspectionTaskId);
		return inspection != null ? inspection.InspectionStores : null;
	}

	public static void saveToCache() {
		if (inspections != null) {
			LogManager.debug("saveQSCInspectins");
			CacheStore.put(CacheStore.CacheKey.QSCINSPECTION_CACHE, inspections);
		}
	}

}
