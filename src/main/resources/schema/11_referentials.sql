-- Referentials: places, waters, management units and the agricultural referentials
CREATE TABLE communes (
  codecommune VARCHAR, nom VARCHAR, situation INTEGER, numdept VARCHAR, superficie DOUBLE PRECISION, codepays VARCHAR,
  x DOUBLE PRECISION, y DOUBLE PRECISION, typeprojection DOUBLE PRECISION, email VARCHAR, telephone VARCHAR,
  population INTEGER, agencebassin INTEGER
);
CREATE TABLE communes_cp (codecommune VARCHAR, codepostal VARCHAR);
CREATE TABLE communes_cedex (codecommune VARCHAR);
CREATE TABLE communes_histo (
  codecommune VARCHAR, nom VARCHAR, situation REAL, numdept VARCHAR, superficie REAL, codepays VARCHAR,
  codecommunerattachement VARCHAR
);
-- the name of a city from its code
CREATE FUNCTION getTownName(code VARCHAR) RETURNS VARCHAR AS $$
  SELECT nom FROM communes WHERE codecommune = code LIMIT 1
$$ LANGUAGE SQL STABLE;
CREATE TABLE pays (
  codepays VARCHAR, codepaysnum INTEGER, nom VARCHAR, nominter VARCHAR, codeindicatiftel VARCHAR,
  indicatifpays VARCHAR, niveaurgpd BIGINT
);
CREATE TABLE depart_region (
  code_depart VARCHAR, nomdepartement VARCHAR, nom_region VARCHAR, nomancienneregion VARCHAR, codeisopays VARCHAR
);
CREATE TABLE masses_eaux (
  code_me VARCHAR, code_europeen VARCHAR, libelle VARCHAR, date_insertion TIMESTAMP, acronyme_operateur VARCHAR,
  annee_rapportage TIMESTAMP, surface DOUBLE PRECISION, surface_sous_couverture DOUBLE PRECISION,
  precision_ssc VARCHAR, multi_bassin VARCHAR, multi_pays VARCHAR, type_souterrain VARCHAR,
  ecoul_libre_captif_dis VARCHAR, ecoul_libre VARCHAR, ecoul_captif VARCHAR, ecoul_maj_libre VARCHAR,
  ecoul_maj_captif VARCHAR, karstique VARCHAR, frange_littorale VARCHAR, regroupees VARCHAR, commentaire VARCHAR,
  type DOUBLE PRECISION
);
CREATE TABLE lien_me_etats (
  code_me VARCHAR, type INTEGER, codeetat DOUBLE PRECISION, datedebut TIMESTAMP, valeur DOUBLE PRECISION,
  commentaire VARCHAR
);
CREATE TABLE bassins_versants (
  codebv DOUBLE PRECISION, code VARCHAR, nom VARCHAR, superficie DOUBLE PRECISION, commentaire VARCHAR, parent VARCHAR,
  moisdebutetiage INTEGER, moisfinetiage INTEGER
);
-- the SANDRE import writes watersheds without a code: they take the next one, as the other creations do
CREATE FUNCTION next_codebv() RETURNS TRIGGER AS $$
BEGIN
  NEW.codebv := (SELECT coalesce(max(codebv), 0) + 1 FROM bassins_versants);
  RETURN NEW;
END $$ LANGUAGE plpgsql;
CREATE TRIGGER bassins_versants_codebv BEFORE INSERT ON bassins_versants FOR EACH ROW WHEN (NEW.codebv IS NULL)
  EXECUTE FUNCTION next_codebv();
CREATE TABLE entites_hydrogeologiques (
  codeentitehydro INTEGER, nom VARCHAR, statut INTEGER, datecreation TIMESTAMP, datemodification TIMESTAMP,
  auteur VARCHAR, nature INTEGER, etat INTEGER, structure INTEGER, generalites VARCHAR, denomination VARCHAR,
  typedominant INTEGER, epaisseurmouillemoy DOUBLE PRECISION, epaisseurmouillemin DOUBLE PRECISION,
  epaisseurmouillemax DOUBLE PRECISION, profondeuraccesmoy DOUBLE PRECISION, profondeuraccesmin DOUBLE PRECISION,
  profondeuraccesmax DOUBLE PRECISION, transmissivitemoy DOUBLE PRECISION, transmissivitemin DOUBLE PRECISION,
  transmissivitemax DOUBLE PRECISION, permeabilitemoy DOUBLE PRECISION, permeabilitemin DOUBLE PRECISION,
  permeabilitemax DOUBLE PRECISION, porositeutilemoy DOUBLE PRECISION, porositeutilemin DOUBLE PRECISION,
  porositeutilemax DOUBLE PRECISION, coeffemmagasinementmoy DOUBLE PRECISION,
  coeffemmagasinementmin DOUBLE PRECISION, coeffemmagasinementmax DOUBLE PRECISION, superficie DOUBLE PRECISION,
  commentaires VARCHAR, nom_strati_local VARCHAR, type_reservoir DOUBLE PRECISION, code_sandre VARCHAR
);
CREATE TABLE aquiferes (
  codeaquifere DOUBLE PRECISION, libelle VARCHAR, codemargat VARCHAR, commentaire VARCHAR,
  extensionpartielibre DOUBLE PRECISION, precisionextlibre DOUBLE PRECISION, extensionpartiecaptive DOUBLE PRECISION,
  precisionextcaptive DOUBLE PRECISION
);
CREATE TABLE aep_uge (
  codeuge BIGINT, identifiant VARCHAR, nom VARCHAR, descriptif VARCHAR, codemaitreouvrage BIGINT,
  codeexploitant BIGINT, parent BIGINT, datedebutetiage TIMESTAMP, datefinetiage TIMESTAMP,
  ventilationannuelle BOOLEAN, ventilationmensuelle BOOLEAN, ventilationetiage BOOLEAN,
  ventilationhorsetiage BOOLEAN, x DOUBLE PRECISION, y DOUBLE PRECISION
);
CREATE TABLE aep_uge_aup (
  codeuge BIGINT, annee INTEGER, aup DOUBLE PRECISION, aupetiage DOUBLE PRECISION, auphorsetiage DOUBLE PRECISION,
  anneefin INTEGER, mois01 DOUBLE PRECISION, mois02 DOUBLE PRECISION, mois03 DOUBLE PRECISION,
  mois04 DOUBLE PRECISION, mois05 DOUBLE PRECISION, mois06 DOUBLE PRECISION, mois07 DOUBLE PRECISION,
  mois08 DOUBLE PRECISION, mois09 DOUBLE PRECISION, mois10 DOUBLE PRECISION, mois11 DOUBLE PRECISION,
  mois12 DOUBLE PRECISION
);
CREATE TABLE aep_uge_station (
  codeuge BIGINT, typestation INTEGER, idstation BIGINT, reel BOOLEAN, coeffreel DOUBLE PRECISION, previ BOOLEAN,
  coeffprevi DOUBLE PRECISION
);
CREATE TABLE ressources (
  id BIGINT, code VARCHAR, datemaj TIMESTAMP, loginmaj VARCHAR, nom VARCHAR, nature VARCHAR, type VARCHAR,
  descriptif VARCHAR, commentaireexploitation VARCHAR, urlcouche VARCHAR, codecouche VARCHAR, idcouche BIGINT
);
CREATE TABLE inst_activites (
  codeactivite VARCHAR, codeactivitev2 VARCHAR, libelle VARCHAR, categorieactivite INTEGER, section VARCHAR
);
CREATE TABLE inst_activites_codes (nafrev1 VARCHAR, codeactivite VARCHAR);
CREATE TABLE agri_usages (
  idusage BIGINT, description VARCHAR, ordre INTEGER, elligibilite BOOLEAN, isculture BOOLEAN, statut BIGINT,
  datedebut TIMESTAMP, datefin TIMESTAMP, datemaj TIMESTAMP, loginmaj VARCHAR, categorieusage INTEGER,
  commentaire VARCHAR, saisiemultiple BOOLEAN, calculautomatique BOOLEAN, saisievolumereel BOOLEAN,
  affichervolumesicompteur BOOLEAN
);
CREATE TABLE agri_cultures (
  cid INTEGER, libelle VARCHAR, teterotation BOOLEAN, legumineuse BOOLEAN, periodesemence INTEGER,
  referentiel BOOLEAN, idfamille INTEGER, limiterotations BOOLEAN, loginmaj VARCHAR, datemaj TIMESTAMP
);
CREATE TABLE agri_cultures_familles (idfamille INTEGER, libelle VARCHAR, loginmaj VARCHAR, datemaj TIMESTAMP);
CREATE TABLE agri_cultures_ventilations (
  cid INTEGER, codeuge BIGINT, annee INTEGER, codestatut INTEGER, besoin DOUBLE PRECISION, mois01 DOUBLE PRECISION,
  mois02 DOUBLE PRECISION, mois03 DOUBLE PRECISION, mois04 DOUBLE PRECISION, mois05 DOUBLE PRECISION,
  mois06 DOUBLE PRECISION, mois07 DOUBLE PRECISION, mois08 DOUBLE PRECISION, mois09 DOUBLE PRECISION,
  mois10 DOUBLE PRECISION, mois11 DOUBLE PRECISION, mois12 DOUBLE PRECISION, datemaj TIMESTAMP, loginmaj VARCHAR,
  criteresol BOOLEAN, modeirrigationprincipal BIGINT, besoinirrigation DOUBLE PRECISION, codescenario BIGINT
);
CREATE TABLE agri_territoires_cultures (tid INTEGER, cid INTEGER, usermaj VARCHAR, datemaj TIMESTAMP);
CREATE TABLE utilisateurs_cultures (login VARCHAR, culture_id INTEGER);
CREATE TABLE agri_technics (
  tid INTEGER, parent INTEGER, libelle VARCHAR, referentiel BOOLEAN, usermaj VARCHAR, datemaj TIMESTAMP
);
CREATE TABLE agri_ref_technics_parents (id INTEGER, libelle VARCHAR);
CREATE TABLE agri_territoires_modes_conduites (tid INTEGER, mcid INTEGER, usermaj VARCHAR, datemaj TIMESTAMP);
CREATE TABLE utilisateurs_modes_conduites (login VARCHAR, modeconduite_id INTEGER);
CREATE TABLE agri_indicators (
  iid INTEGER, icid INTEGER, libelle VARCHAR, referentiel BOOLEAN, usermaj VARCHAR, datemaj TIMESTAMP
);
CREATE TABLE agri_mindicators (mid INTEGER, iid INTEGER, usermaj VARCHAR, datemaj TIMESTAMP);
CREATE TABLE utilisateurs_indicateurs (login VARCHAR, indicateur_id INTEGER);
CREATE TABLE agri_constraints_ab (
  id INTEGER, min INTEGER, max INTEGER, ensemble BOOLEAN, toutescultures BOOLEAN, culturetype INTEGER
);
CREATE TABLE agri_constraints_eco (
  id INTEGER, min INTEGER, max INTEGER, ensemble BOOLEAN, toutescultures BOOLEAN, culturetype INTEGER
);
CREATE TABLE agri_zones (zid INTEGER, libelle VARCHAR, referentiel BOOLEAN, usermaj VARCHAR, datemaj TIMESTAMP);
CREATE TABLE agri_territoires_zones (tid INTEGER, zid INTEGER, usermaj VARCHAR, datemaj TIMESTAMP);
CREATE TABLE utilisateurs_zones (login VARCHAR, zone_id INTEGER);
