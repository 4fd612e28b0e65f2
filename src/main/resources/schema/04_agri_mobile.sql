-- Agri-mobile: surveys, declarations and their links, exploitations, sampling points, agri referentials.
-- Column order matters where a row parser reads by position (select *).
CREATE TABLE agri_enquetes (
  id BIGINT, annee INTEGER, codestatut INTEGER, datedebut TIMESTAMP, commentaires VARCHAR, datefin TIMESTAMP,
  datemaj TIMESTAMP, loginmaj VARCHAR, cmsid INTEGER, libelle VARCHAR, datefinadmin TIMESTAMP, organismeid BIGINT,
  datelimiteddt TIMESTAMP, datelimiteagence TIMESTAMP, typeenquete INTEGER
);
CREATE TABLE agri_enquetes_parametres (
  enqueteid BIGINT, parametre VARCHAR, valeur VARCHAR, datemaj TIMESTAMP, loginmaj VARCHAR
);
CREATE TABLE evenements_agri_enquetes (
  idenquete BIGINT, dateevenement TIMESTAMP, type VARCHAR, typeassocie VARCHAR
);
CREATE TABLE agri_declarations (
  id BIGINT, codeintervenant BIGINT, codestatut INTEGER, datemaj TIMESTAMP, loginmaj VARCHAR, commentaires VARCHAR,
  derniereetape INTEGER, enqueteid BIGINT, codeexploitation BIGINT, commentaireattribution VARCHAR
);
CREATE TABLE agri_declarations_warnings (
  id BIGINT, enqueteid BIGINT, codeexploitation BIGINT, warning VARCHAR
);
CREATE TABLE agri_declarations_pt_prel (
  enqueteid BIGINT, codeexploitation BIGINT, codeinstallation BIGINT, codeetat INTEGER
);
CREATE TABLE agri_declarations_ouvrages_maj (
  enqueteid BIGINT, codeexploitation BIGINT, codeinstallation BIGINT, cimentation BOOLEAN, margellebeton BOOLEAN,
  teteprotection BOOLEAN, commentaireouvrage VARCHAR, hauteurmargelle DOUBLE PRECISION
);
CREATE TABLE agri_declarations_reservoirs_maj (
  enqueteid BIGINT, codeexploitation BIGINT, codeinstallation BIGINT, capacite DOUBLE PRECISION, moderemplissage BIGINT,
  typeremplissage BIGINT, debitreprise DOUBLE PRECISION, retenuepartagee BOOLEAN, pourcentageutilisation DOUBLE PRECISION,
  idreservoir BIGINT, commentaireouvrage VARCHAR, perioderemplissage BIGINT, debitreserve DOUBLE PRECISION, typereservoir BIGINT
);
CREATE TABLE agri_declarations_reservoirs_periodes_maj (
  idreservoir BIGINT, enqueteid BIGINT, idperiode BIGINT, idnumeroperiode BIGINT, loginmaj VARCHAR, datemaj TIMESTAMP
);
CREATE TABLE agri_declarations_mat_maj (
  enqueteid BIGINT, codeexploitation BIGINT, codeinstallationrattachement BIGINT, codematerielrattachement BIGINT,
  codemateriel BIGINT, mode VARCHAR, tauxaffectation DOUBLE PRECISION, datedebut TIMESTAMP, datefin TIMESTAMP
);
CREATE TABLE agri_declarations_pompes_maj (
  enqueteid BIGINT, codeexploitation BIGINT, codeinstallation BIGINT, id BIGINT, natureequipement INTEGER,
  categorieequipement INTEGER, tauxaffectation DOUBLE PRECISION, debitmaximum DOUBLE PRECISION,
  debitfonctionnement DOUBLE PRECISION, location BOOLEAN, partage BOOLEAN, commentaires VARCHAR, typepompe BIGINT
);
CREATE TABLE agri_declarations_comptages_maj (
  enqueteid BIGINT, codeexploitation BIGINT, codeinstallation BIGINT, id BIGINT, typeequipement BIGINT, marque VARCHAR,
  reference VARCHAR, coefficientlecture DOUBLE PRECISION, anneepose INTEGER, anneerevision INTEGER, partage BOOLEAN,
  commentaires VARCHAR, location BOOLEAN
);
CREATE TABLE agri_declarations_intervenants_maj (
  enqueteid BIGINT, codeexploitation BIGINT, codeintervenant BIGINT, nom VARCHAR, boitelettre VARCHAR,
  complementadresse VARCHAR, rue VARCHAR, lieudit VARCHAR, email VARCHAR, telephone VARCHAR, telephone2 VARCHAR,
  fax VARCHAR, portable VARCHAR, codecommune VARCHAR, datedebutactivite TIMESTAMP, datefinactivite TIMESTAMP,
  codepostal VARCHAR, siret VARCHAR, pacage VARCHAR, codetemp BIGINT, typecontact BIGINT
);
CREATE TABLE agri_declarations_intervenants_roles_maj (
  enqueteid BIGINT, codeexploitation BIGINT, codeintervenant BIGINT, codetemp BOOLEAN, typeintervenant INTEGER,
  loginmaj VARCHAR, datemaj TIMESTAMP, mode VARCHAR
);
CREATE TABLE agri_declarations_intervenants_installations_maj (
  enqueteid BIGINT, codeintervenant BIGINT, codeinstallation BIGINT, codetemp BOOLEAN, loginmaj VARCHAR,
  datemaj TIMESTAMP, mode VARCHAR
);
CREATE TABLE agri_exploitations (
  codeexploitation BIGINT, statut VARCHAR, codification VARCHAR
);
CREATE TABLE agri_exploitations_codifications (
  codeexploitation BIGINT, codification VARCHAR, dossieractif BOOLEAN
);
CREATE TABLE agri_exploitations_intervenants (
  codeexploitation BIGINT, codecontact BIGINT, typeintervenant INTEGER, datedebut TIMESTAMP, datefin TIMESTAMP
);
CREATE TABLE agri_exploitations_points_prelevements (
  codeexploitation BIGINT, codeinstallation BIGINT, codeetat INTEGER, datedebut TIMESTAMP, datefin TIMESTAMP
);
CREATE TABLE evenements_agri_exploitations (
  codeexploitation BIGINT, numero BIGINT, dateevenement TIMESTAMP, commentaires VARCHAR, type VARCHAR,
  typeassocie VARCHAR, idassocie BIGINT, datemaj TIMESTAMP, loginmaj VARCHAR
);
CREATE TABLE agri_prel (
  codeinstallation BIGINT, typeprelevement INTEGER, codebv BIGINT
);
CREATE TABLE agri_prel_ouvrages (
  codeinstallation BIGINT, cimentation BOOLEAN, margellebeton BOOLEAN, teteprotection BOOLEAN,
  commentaireouvrage VARCHAR, hauteurmargelle DOUBLE PRECISION
);
CREATE TABLE agri_prel_reservoirs (
  idreservoir BIGINT, codeinstallation BIGINT, identifiant VARCHAR, capacite DOUBLE PRECISION, moderemplissage BIGINT,
  typeremplissage BIGINT, debitreprise DOUBLE PRECISION, retenuepartagee BOOLEAN, pourcentageutilisation DOUBLE PRECISION,
  commentaireouvrage VARCHAR, perioderemplissage BIGINT, debitreserve DOUBLE PRECISION, typereservoir BIGINT
);
CREATE TABLE agri_prel_reservoirs_periodes (
  idreservoir BIGINT, idperiode BIGINT, idnumeroperiode BIGINT
);
CREATE TABLE agri_prel_usages_previ (
  codeinstallation BIGINT, idusage BIGINT, anneedemande INTEGER, volumedemandeannuel DOUBLE PRECISION, idculture BIGINT,
  nbrotation INTEGER, surface DOUBLE PRECISION, modeirrigation BIGINT, typesol BIGINT, profondeursol BIGINT,
  commentaires VARCHAR, datemaj TIMESTAMP, loginmaj VARCHAR, enqueteid BIGINT, typeirrigation BIGINT,
  idexploitation BIGINT, sollicitation BIGINT, idusageprevi BIGINT, anneeencours BOOLEAN, volumeajuste BOOLEAN,
  volumeetiage DOUBLE PRECISION
);
CREATE TABLE agri_prel_usages_previ_periodes (
  codeinstallation BIGINT, enqueteid BIGINT, idusage BIGINT, idperiode BIGINT, idnumeroperiode BIGINT
);
CREATE TABLE agri_prel_volumes (
  idexploitation BIGINT, codeinstallation BIGINT, anneedemande INTEGER, idenquete BIGINT,
  volumedemande DOUBLE PRECISION, volumeattribue DOUBLE PRECISION, commentaireattribution VARCHAR,
  loginattribution VARCHAR, dateattribution TIMESTAMP, volumeautorise DOUBLE PRECISION,
  commentaireautorisation VARCHAR, loginautorisation VARCHAR, dateautorisation TIMESTAMP,
  debitautorisation DOUBLE PRECISION, volumedemandeetiage DOUBLE PRECISION, volumeattribueetiage DOUBLE PRECISION,
  volumeautorisetiage DOUBLE PRECISION, idusageprevi BIGINT
);
CREATE TABLE agri_retenues_types (
  id BIGINT, nom VARCHAR, elligibilite BOOLEAN, pourcentage DOUBLE PRECISION, datemaj TIMESTAMP, loginmaj VARCHAR
);
CREATE TABLE agri_compta_services (
  idservice BIGINT, identifianttechnique VARCHAR, codeproduit VARCHAR, designation VARCHAR, datedebut TIMESTAMP,
  datefin TIMESTAMP, datemaj TIMESTAMP, loginmaj VARCHAR
);
CREATE TABLE agri_usages_modes_irrigation (
  id BIGINT, libelle VARCHAR, commentaire VARCHAR, categorieid INTEGER, statut INTEGER, datedebut TIMESTAMP,
  datefin TIMESTAMP, datemaj TIMESTAMP, loginmaj VARCHAR
);
-- A usage's water need: the need of its culture for the management unit and year, times its area
CREATE FUNCTION f_calculeBesoin(p_culture BIGINT, p_surface DOUBLE PRECISION, p_uge BIGINT, p_modeirrigation BIGINT,
  p_typesol BIGINT, p_profondeursol BIGINT, p_nbrotation BIGINT, p_sollicitation BIGINT, p_annee BIGINT)
RETURNS DOUBLE PRECISION AS $$
BEGIN
  RETURN (SELECT v.besoin * p_surface FROM agri_cultures_ventilations v
          WHERE v.cid = p_culture AND v.codeuge = p_uge AND v.annee = p_annee LIMIT 1);
END $$ LANGUAGE plpgsql;
-- A declaration's warnings, 'code:detail': each point kept without a usage; null when there is none
CREATE FUNCTION f_verif_demande(p_exploitation BIGINT, p_enquete BIGINT, p_annee INTEGER, p_force BOOLEAN)
RETURNS VARCHAR[] AS $$
BEGIN
  RETURN (SELECT array_agg('POINT_SANS_USAGE:' || pt.codeinstallation ORDER BY pt.codeinstallation)
          FROM agri_declarations_pt_prel pt
          WHERE pt.codeexploitation = p_exploitation AND pt.enqueteid = p_enquete AND pt.codeetat = 1
            AND NOT EXISTS (SELECT 1 FROM agri_prel_usages_previ u WHERE u.codeinstallation = pt.codeinstallation
                            AND u.enqueteid = p_enquete AND u.idexploitation = p_exploitation));
END $$ LANGUAGE plpgsql;
