-- Territory: territories and their links, assolements, matrices and scenarios
-- (agri_territoires_cultures, _modes_conduites, _zones and agri_mindicators are in 11_referentials.sql)
CREATE TABLE agri_territoires (
  tid INTEGER, nom VARCHAR, statut INTEGER, referencial BOOLEAN, datecreation TIMESTAMP, usermaj VARCHAR, datemaj TIMESTAMP
);
CREATE TABLE agri_territoires_utilisateurs (tid INTEGER, login VARCHAR, usermaj VARCHAR, datemaj TIMESTAMP);
CREATE TABLE agri_territoires_indicateurs_performances (tid INTEGER, ipid INTEGER, usermaj VARCHAR, datemaj TIMESTAMP);
CREATE TABLE agri_territoires_assolements (
  tid INTEGER, zid INTEGER, cid INTEGER, mcid INTEGER, surface DOUBLE PRECISION
);
CREATE TABLE agri_territoires_zones_surfaces (tid INTEGER, zid INTEGER, surface DOUBLE PRECISION);
CREATE TABLE agri_matrices (
  tid INTEGER, mid INTEGER, nom VARCHAR, descriptif VARCHAR, favoris BOOLEAN, datecreation TIMESTAMP, usermaj VARCHAR,
  datemaj TIMESTAMP
);
CREATE TABLE agri_matrix_values (
  mid INTEGER, iid INTEGER, zid INTEGER, cid INTEGER, mcid INTEGER, value DOUBLE PRECISION
);
CREATE TABLE agri_matrix_scenarios (
  scid INTEGER, mid INTEGER, created TIMESTAMP, scname VARCHAR, description VARCHAR, sctype INTEGER, scid_ref INTEGER,
  obj_dir INTEGER, obj_iid INTEGER, respect BOOLEAN, usermaj VARCHAR, datemaj TIMESTAMP
);
CREATE TABLE agri_scenario_objectifs (
  id INTEGER, scid INTEGER, category INTEGER, mode INTEGER, val_1 DOUBLE PRECISION, val_2 DOUBLE PRECISION,
  description VARCHAR, actif BOOLEAN
);
CREATE TABLE agri_scenario_objectifs_referencial (id SERIAL, scid INTEGER, objid INTEGER, type VARCHAR, refid INTEGER);
CREATE TABLE agri_scenario_constraints_ab (
  scid INTEGER, id INTEGER, min INTEGER, max INTEGER, ensemble BOOLEAN, culturetype INTEGER
);
CREATE TABLE agri_scenario_constraints_eco (
  scid INTEGER, id INTEGER, min INTEGER, max INTEGER, ensemble BOOLEAN, culturetype INTEGER
);
-- one flag column c<rule id> a rotation rule; a row inserted for one rule leaves the others at 0
CREATE TABLE agri_scenario_cultures_constraints_ab (
  scid INTEGER, cid INTEGER, c1 INTEGER DEFAULT 0, c2 INTEGER DEFAULT 0, c3 INTEGER DEFAULT 0, c4 INTEGER DEFAULT 0,
  c5 INTEGER DEFAULT 0, c6 INTEGER DEFAULT 0, c7 INTEGER DEFAULT 0, c8 INTEGER DEFAULT 0, c9 INTEGER DEFAULT 0,
  c10 INTEGER DEFAULT 0
);
CREATE TABLE agri_scenario_cultures_constraints_eco (
  scid INTEGER, cid INTEGER, c1 INTEGER DEFAULT 0, c2 INTEGER DEFAULT 0, c3 INTEGER DEFAULT 0, c4 INTEGER DEFAULT 0,
  c5 INTEGER DEFAULT 0, c6 INTEGER DEFAULT 0, c7 INTEGER DEFAULT 0, c8 INTEGER DEFAULT 0, c9 INTEGER DEFAULT 0,
  c10 INTEGER DEFAULT 0
);
CREATE TABLE agri_scenario_results (
  scid INTEGER, zid INTEGER, cid INTEGER, mcid INTEGER, typevaleur INTEGER, surface DOUBLE PRECISION
);
