-- Materiel: types, equipments, various materiels, pumps, counters, events, codifications, providers and rules
CREATE TABLE mat_types (
  champ VARCHAR, type INTEGER, libelle VARCHAR, datedebut TIMESTAMP, datefin TIMESTAMP, datemaj TIMESTAMP, loginmaj VARCHAR
);
CREATE TABLE mat_equipements (
  idequipement INTEGER, typeequipement INTEGER, idcentrale INTEGER, centraleintegree BOOLEAN, idcapteur INTEGER,
  capteurintegree BOOLEAN, idtelecom INTEGER, telecomintegree BOOLEAN, idalimentation INTEGER, alimentationintegree BOOLEAN,
  iddivers INTEGER, diversintegree BOOLEAN, commentaire VARCHAR, dateachat TIMESTAMP, dureegarantie INTEGER,
  datefabrication TIMESTAMP, codefournisseur INTEGER, noserie VARCHAR, codegestionnaire INTEGER, datemaj TIMESTAMP,
  loginmaj VARCHAR, idsim INTEGER, simintegree BOOLEAN, codereseau INTEGER, code VARCHAR, dureealimentation INTEGER,
  codefabricant BIGINT, jobexecutionid INTEGER
);
CREATE TABLE mat_equipements_situations (
  idequipementsituation INTEGER, codesite INTEGER, typesite INTEGER, libellesite VARCHAR, idequipement INTEGER,
  codeetat INTEGER, commentaire VARCHAR, datesituation TIMESTAMP, datefinsituation TIMESTAMP, codecampagne INTEGER,
  codeevenement INTEGER, codegestionnaire INTEGER, jobexecutionid INTEGER
);
CREATE TABLE mat_equipements_detail (idequipement INTEGER, typemateriel VARCHAR, idmateriel INTEGER, jobexecutionid INTEGER);
CREATE TABLE mat_equipements_types (
  typeequipement INTEGER, libelle VARCHAR, codefournisseur INTEGER, commentaire VARCHAR, datemaj TIMESTAMP, loginmaj VARCHAR,
  datedebut TIMESTAMP, datefin TIMESTAMP, typecentrale INTEGER, centraleintegree BOOLEAN, typecapteur INTEGER,
  capteurintegree BOOLEAN, typetelecom INTEGER, telecomintegree BOOLEAN, typealimentation INTEGER,
  alimentationintegree BOOLEAN, typedivers INTEGER, diversintegree BOOLEAN, typesim INTEGER, simintegree BOOLEAN,
  codefabricant INTEGER, dureegarantie INTEGER, jobexecutionid BIGINT
);
CREATE TABLE mat_equipements_types_detail (typeequipement INTEGER, typemateriel VARCHAR, idtype INTEGER);
CREATE TABLE mat_equipements_documents (idequipement INTEGER);
CREATE TABLE mat_equipements_photos (idequipement INTEGER);
CREATE TABLE mat_divers (
  id INTEGER, code VARCHAR, commentaire VARCHAR, type INTEGER, dateachat TIMESTAMP, datefabrication TIMESTAMP,
  codefournisseur INTEGER, noserie VARCHAR, datemaj TIMESTAMP, loginmaj VARCHAR, loginreferent VARCHAR,
  codefabricant INTEGER, codegestionnaire INTEGER, codereseau INTEGER, dureegarantie INTEGER, partage BOOLEAN,
  codemobilite INTEGER, location BOOLEAN, jobexecutionid INTEGER
);
CREATE TABLE mat_divers_situations (
  idsituation INTEGER, codesite INTEGER, typesite INTEGER, libellesite VARCHAR, id INTEGER, codeetat INTEGER,
  commentaire VARCHAR, datesituation TIMESTAMP, datefinsituation TIMESTAMP, codecampagne INTEGER, codeevenement INTEGER,
  codegestionnaire INTEGER, repartition DOUBLE PRECISION
);
CREATE TABLE mat_divers_types (
  typedivers INTEGER, libelle VARCHAR, codefournisseur INTEGER, commentaire VARCHAR, datemaj TIMESTAMP, loginmaj VARCHAR,
  datedebut TIMESTAMP, datefin TIMESTAMP, codefabricant INTEGER, dureegarantie INTEGER, categorie BIGINT,
  jobexecutionid INTEGER, referentiel VARCHAR, codesandre BIGINT
);
CREATE TABLE mat_divers_documents (id INTEGER);
CREATE TABLE mat_divers_photo (id INTEGER);
CREATE TABLE mat_pompes (id BIGINT, typepompe BIGINT, debitmaxi DOUBLE PRECISION, debitfonctionnement DOUBLE PRECISION);
CREATE TABLE mat_comptages (
  codeinstallation INTEGER, type INTEGER, marque VARCHAR, coefflecture DOUBLE PRECISION, anneepose INTEGER,
  anneerevision INTEGER, informatif BOOLEAN
);
CREATE TABLE mat_codifications (
  typesite INTEGER, id INTEGER, datedebut TIMESTAMP, datefin TIMESTAMP, referenceinterne VARCHAR, typecodification INTEGER,
  codecompteur BIGINT
);
CREATE TABLE mat_evenements (
  typemateriel VARCHAR, idmateriel BIGINT, noevenement BIGINT, dateevenement TIMESTAMP, idtype BIGINT, commentaire VARCHAR,
  referent BIGINT, loginmaj VARCHAR, datemaj TIMESTAMP, idevenement BIGINT
);
CREATE TABLE mat_evenements_type (idtype BIGINT, codereference BIGINT, libelle VARCHAR, loginmaj VARCHAR, datemaj TIMESTAMP);
CREATE TABLE mat_fournisseurs (
  codefournisseur INTEGER, nom VARCHAR, adresse VARCHAR, codepostal VARCHAR, codecommune VARCHAR, telephone VARCHAR,
  email VARCHAR, fax VARCHAR
);
CREATE TABLE mat_modems_types (typemodem INTEGER, libelle VARCHAR, codefournisseur BIGINT, datemaj TIMESTAMP, loginmaj VARCHAR);
CREATE TABLE mat_parametrages_regles (
  idequipement BIGINT, reglegestion VARCHAR, utilisationregle BOOLEAN, parametrageregle VARCHAR, datemaj TIMESTAMP,
  loginmaj VARCHAR
);
-- Deletes the materiel rows that a job execution wrote, from every materiel table that records it; returns their count
CREATE FUNCTION purge_materiel(job INTEGER) RETURNS INTEGER AS $$
DECLARE
  total INTEGER := 0;
  deleted INTEGER;
  t VARCHAR;
BEGIN
  FOR t IN SELECT table_name FROM information_schema.columns
           WHERE column_name = 'jobexecutionid' AND table_name LIKE 'mat\_%' AND table_schema = current_schema() LOOP
    EXECUTE format('DELETE FROM %I WHERE jobexecutionid = $1', t) USING job;
    GET DIAGNOSTICS deleted = ROW_COUNT;
    total := total + deleted;
  END LOOP;
  RETURN total;
END $$ LANGUAGE plpgsql;
