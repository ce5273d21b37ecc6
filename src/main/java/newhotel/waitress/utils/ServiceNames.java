/*
 * Names the remote requests the app can make: full loads of each kind of data, loads of items
 * changed after a point, queries for deleted items, login, and a check of the delete-date status.
 */
package newhotel.waitress.utils;

public enum ServiceNames {
    GetAllCashiers,
    GetAllCategories,
    GetAllProducts,
    GetAllSaloons,
    GetAllStands,
    GetAllTables,
    GetAllCancellationReasons,
    GetAllMenus,
    GetAllSeparators,
    GetUsers,
    GetCashiersAfter,
    GetCategoriesAfter,
    GetProductsAfter,
    GetSaloonsAfter,
    GetStandsAfter,
    GetTablesAfter,
    GetDeletedCashiers,
    GetDeletedCategories,
    GetDeletedProducts,
    GetDeletedSaloons,
    GetDeletedStands,
    GetDeletedTables,
    Login,
    GetDeleteDateStatus,
    GetDeletedItems,
    GetAllDeletedCashiers,
    GetAllDeletedTables,
    GetAllDeletedProducts,
    GetAllDeletedSaloons,
    GetAllDeletedStands,
    GetAllDeletedCategories
}
